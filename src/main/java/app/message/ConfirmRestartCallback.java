/*
 * Confirms a task restart from the input dialog. It dismisses the dialog, then sends handleTask
 * type 3 for the task at the stored position, with the entered text as the remark.
 */
package app.message;

import com.talravia.jtchat.bean.TaskInfo;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class ConfirmRestartCallback implements DialogCallback{
    public final TaskListFragment owner;
    public final int position;
    public ConfirmRestartCallback(TaskListFragment owner,int position) {
        this.owner=owner;
        this.position=position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object result) {
        dialog.dismiss();
        // The task is read from the adapter at confirm time, so position must still point at it.
        TaskListFragment.handleTask(owner,3,false,((TaskInfo)owner.adapter.getItem(position)).getId(),(String)result);
    }
    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }
}
