/*
 * Click handler for a downloadable task log entry. When the owning TaskLogAdapter has a listener,
 * it finds the row's pb_download progress bar and passes the log, that bar and a download URL to
 * onDownloadClick. The listener is read at click time, so one set after binding still applies;
 * with no listener the click does nothing.
 */
package app.chat.list;

import android.view.View;
import android.widget.ProgressBar;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskLogInfo;

import app.ui.ItemViewHolder;
import app.util.AppUtils;

public class DownloadClickListener implements View.OnClickListener {
    public final TaskLogAdapter adapter;
    public final TaskLogInfo taskLog;
    public final ItemViewHolder holder;
    public final int position;

    public DownloadClickListener(TaskLogAdapter adapter, TaskLogInfo taskLog, ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.taskLog = taskLog;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        TaskLogAdapter.TaskLogListener itemClickListener = this.adapter.listener;
        if (itemClickListener != null) {
            TaskLogInfo taskLog = this.taskLog;
            ProgressBar pb_download = (ProgressBar) this.holder.findView(R.id.pb_download);
            // The URL is the server base address with the log content appended as is, so the
            // content must begin with its own path separator, e.g. "/files/a.doc".
            String url = AppUtils.newBuilderFrom("http://im-server.example:9011").append(this.taskLog.getContent()).toString();
            itemClickListener.onDownloadClick(taskLog, pb_download, url);


            return;
        }
    }
}
