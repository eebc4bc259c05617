/*
 * Dialog callback that sends the entered text to the task screen's handleTask with action code 1.
 * It also passes the parent task id and the id of the child task at the stored adapter position.
 * The position is looked up only when the dialog returns, so the adapter must still hold an item
 * there.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.activity.TaskDetailActivity.ChildActionListener;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class TaskCommentInputCallback implements DialogCallback {

    public final ChildActionListener owner;

    public final int position;

    public TaskCommentInputCallback(ChildActionListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String content = (String) data;
        TaskDetailActivity.handleTask(owner.activity, 1, owner.activity.taskDetail.getId()
                , owner.activity.childTaskAdapter.getItem(position).getId(), content);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
