/*
 * Submits a task as completed. When the input dialog returns data, handleTask sends type 0 for the
 * task at the stored position with the entered text as the remark; the dialog is not dismissed
 * here.
 */
package app.message;

import com.talravia.jtchat.bean.TaskInfo;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class SubmitTaskCallback implements DialogCallback {

    public final TaskListFragment owner;
    public final int position;
    public SubmitTaskCallback(TaskListFragment owner, int position) {
        this.owner=owner;
        this.position=position;
    }
    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object result) {
        TaskListFragment.handleTask(owner,0,false, ((TaskInfo)owner.adapter.getItem(position)).getId(), (String) result);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }
}
