/*
 * Handles taps on video rows: when the adapter has a listener, it appends the row's content path
 * to the server base and opens a preview through the listener's activity.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.bean.TaskLogInfo;

import app.util.AppUtils;

public class TaskLogClickListener2 implements View.OnClickListener {

    public final TaskLogAdapter adapter;
    public final TaskLogInfo taskLog;
    public final int position;

    public TaskLogClickListener2(TaskLogAdapter adapter, TaskLogInfo taskLog, int position) {
        this.adapter = adapter;
        this.taskLog = taskLog;
        this.position = position;
    }



    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            String newUrl = "http://api.example:9011" + taskLog.getContent();
            // The cast requires the listener to be a TaskDetailActivity.TaskLogCallback; any other
            // TaskLogListener throws ClassCastException.
            AppUtils.preview(((TaskDetailActivity.TaskLogCallback) adapter.listener).activity, newUrl, 0);
        }
    }
}
