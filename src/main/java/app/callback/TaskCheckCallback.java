/*
 * Dialog callback for a child-task checkbox. The text returned by the dialog goes to the task
 * screen's handleTask, together with the parent task id and the id of the child at the stored
 * adapter position. The action code is 3 when the checkbox is checked and 0 when it is not.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.activity.TaskDetailActivity.ChildCheckListener;
import com.dalvanix.common.widget.CheckBoxView;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class TaskCheckCallback implements DialogCallback {

    public final ChildCheckListener owner;

    public final CheckBoxView checkBox;

    public final int position;

    public TaskCheckCallback(ChildCheckListener owner, CheckBoxView checkBox, int position) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String content = (String) data;
        // The checkbox state and the adapter item are both read when the dialog returns, not when
        // the callback was built.
        TaskDetailActivity.handleTask(owner.activity, checkBox.isChecked() ? 3 : 0
                , owner.activity.taskDetail.getId(), owner.activity.childTaskAdapter.getItem(position).getId(), content);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
