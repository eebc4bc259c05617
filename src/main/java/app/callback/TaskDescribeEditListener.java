/*
 * Dialog callback that writes the dialog's text as the child task's description and refreshes that
 * task's row in the TaskAddActivity list.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskChildInfo;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class TaskDescribeEditListener implements DialogCallback {

    public final TaskAddActivity.TaskOwner owner;
    public final TaskChildInfo taskInfo;
    /**
     * Row index fixed when the listener is made; it must still be taskInfo's row when the dialog
     * returns, or a different row is refreshed.
     */
    public final int position;

    public TaskDescribeEditListener(TaskAddActivity.TaskOwner owner, TaskChildInfo taskInfo, int position) {
        this.owner = owner;
        this.taskInfo = taskInfo;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object value) {
        // The dialog value must be a String; any other type throws ClassCastException here.
        String describe = (String) value;
        taskInfo.setDescribe(describe);
        owner.activity.childTaskAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }

}
