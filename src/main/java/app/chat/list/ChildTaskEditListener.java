/*
 * Opens a non-cancelable time picker when the due-time area of a child task row is tapped. The
 * chosen time goes to a TaskDuetimeEditListener that holds the callback, the child task and its
 * position. Nothing happens while the adapter has no listener.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskChildInfo;

import app.callback.TaskDuetimeEditListener;
import app.dialog.TimerDialog;

public class ChildTaskEditListener implements View.OnClickListener {
    public final ChildTaskAdapter adapter;
    public final int position;

    public ChildTaskEditListener(ChildTaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if(adapter.listener != null){
            TaskChildInfo subTaskInfo = adapter.getItem(position);
            TaskAddActivity.ChildTaskCallback callback = (TaskAddActivity.ChildTaskCallback) adapter.listener;
            // time picker for the child task, shown in the owning activity
            TimerDialog timerDialog = new TimerDialog(callback.getTaskAddActivity());
            timerDialog.cancelable = false;
            timerDialog.callback = new TaskDuetimeEditListener(callback, subTaskInfo, position);
            timerDialog.showInActivity(callback.getTaskAddActivity());
        }
    }
}
