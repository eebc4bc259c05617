/*
 * Dialog callback for replying to a child task. It passes the entered text to the task screen's
 * handleTask with action code 2, the parent task id, and the id of the child at the position
 * captured when the reply was started.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.activity.TaskDetailActivity.ChildReplyListener;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class TaskDetailInputCallback implements DialogCallback {

    public final ChildReplyListener owner;

    public final int position;

    public TaskDetailInputCallback(ChildReplyListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String content2 = (String) data;
        TaskDetailActivity.handleTask(owner.activity, 2, owner.activity.taskDetail.getId()
                , owner.activity.childTaskAdapter.getItem(position).getId(), content2);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
