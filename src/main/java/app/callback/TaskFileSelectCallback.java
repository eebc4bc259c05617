/*
 * Receives the files chosen in the picture selector, converts them with TaskFileInfo.parse and
 * passes them to the task-add screen's attachment adapter; cancelling the picker changes nothing.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskFileInfo;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

public class TaskFileSelectCallback implements OnResultCallbackListener<LocalMedia> {
    public final TaskAddActivity.FileSelectListener listener;

    public TaskFileSelectCallback(TaskAddActivity.FileSelectListener listener) {
        this.listener = listener;
    }

    @Override // com.luck.picture.lib.listener.OnResultCallbackListener
    public void onResult(List<LocalMedia> result) {
        listener.taskAddActivity.attachmentAdapter.addItems(TaskFileInfo.parse(result));
    }

    @Override // com.luck.picture.lib.listener.OnResultCallbackListener
    public void onCancel() {
    }
}
