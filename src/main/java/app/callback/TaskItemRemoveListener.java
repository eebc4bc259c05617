/*
 * Dialog callback that removes the child task row at a stored position from the TaskAddActivity
 * list when the dialog confirms.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class TaskItemRemoveListener implements DialogCallback {

    public final TaskAddActivity.TaskOwner owner;
    /**
     * Fixed when the listener is made, so the row removed is whichever sits at this index when the
     * dialog returns.
     */
    public final int position;

    public TaskItemRemoveListener(TaskAddActivity.TaskOwner owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object value) {
        // The dialog value is ignored; confirming is enough to remove the row.
        owner.activity.childTaskAdapter.removeItem(position);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }

}
