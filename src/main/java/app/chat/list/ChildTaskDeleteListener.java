/*
 * Asks for confirmation on a long press of a child task row, naming the child task by its title.
 * Removal is handed to a TaskItemRemoveListener built with the callback and the position. The
 * dialog is shown through the owning TaskAddActivity's fragment manager.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskChildInfo;

import app.callback.TaskItemRemoveListener;
import app.dialog.MessageDialog;

public class ChildTaskDeleteListener implements View.OnLongClickListener {
    public final ChildTaskAdapter adapter;
    public final int position;

    public ChildTaskDeleteListener(ChildTaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public boolean onLongClick(View v) {
        if(adapter.listener != null){
            TaskChildInfo subTaskInfo = adapter.getItem(position);
            TaskAddActivity.ChildTaskCallback callback = (TaskAddActivity.ChildTaskCallback) adapter.listener;
            // asks before removing the child task
            MessageDialog dialog = new MessageDialog(callback.getTaskAddActivity());
            dialog.setText(R.id.tv_content,
                    "是否删除子任务:" + callback.getTaskAddActivity().childTaskAdapter.items.get(position).getTitle() + "?");
            dialog.callback = new TaskItemRemoveListener(callback, position);
            dialog.show(callback.getTaskAddActivity().getSupportFragmentManager());
        }
        // Reports the long press as consumed when the delete prompt is shown.
        return adapter.listener != null;
    }
}
