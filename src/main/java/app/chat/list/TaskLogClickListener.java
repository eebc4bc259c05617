/*
 * Click handler for an image entry in a task log row. When the TaskLogAdapter has a listener, it
 * calls onImageClick with the log, its position and a URL made by appending the log content to the
 * server base address; with no listener the click does nothing.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.bean.TaskLogInfo;

import app.util.AppUtils;

public class TaskLogClickListener implements View.OnClickListener {
    public final TaskLogAdapter adapter;
    public final TaskLogInfo taskLog;
    public final int position;

    public TaskLogClickListener(TaskLogAdapter adapter, TaskLogInfo taskLog, int position) {
        this.adapter = adapter;
        this.taskLog = taskLog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        TaskLogAdapter.TaskLogListener itemClickListener = this.adapter.listener;
        if (itemClickListener != null) {
            TaskLogInfo taskLog = this.taskLog;
            int position = this.position;
            String url = AppUtils.newBuilderFrom("http://im-server.example:9011").append(this.taskLog.getContent()).toString();
            itemClickListener.onImageClick(taskLog, position, url);
            return;
        }
    }
}
