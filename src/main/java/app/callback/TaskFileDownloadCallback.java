/*
 * Download callback for a task attachment. While bytes arrive it fills the given progress bar. On
 * success or error it hides the bar and clears the activity's downloadingBar reference. Success
 * then opens the attachment, and an error shows a toast with the error message.
 */
package app.callback;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.bean.TaskLogInfo;

import com.talravia.http.error.HttpError;
import app.core.net.callback.ProgressCallback;

public class TaskFileDownloadCallback extends ProgressCallback<String> {

    public final TaskDetailActivity activity;
    public final ProgressBar progressBar;
    public final TaskLogInfo taskLog;

    public TaskFileDownloadCallback(TaskDetailActivity activity, ProgressBar progressBar, TaskLogInfo taskLog) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.taskLog = taskLog;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        // Multiplying before dividing keeps whole percentages in long arithmetic. For example, 512
        // of 2048 bytes gives 51200 / 2048 = 25.
        int step = (int) (100 * progress / total);
        progressBar.setProgress(step);
    }

    @Override
    public void onSuccess(String fullPath) {
        progressBar.setVisibility(View.GONE);
        // Clearing the reference on both outcomes releases the activity's record of this bar once
        // the download ends.
        activity.downloadingBar = null;
        TaskDetailActivity.openAttachment(activity, taskLog, progressBar);
    }

    @Override
    public void onError(HttpError error) {
        progressBar.setVisibility(View.GONE);
        activity.downloadingBar = null;
        Toast.makeText(activity, "下载文件失败：" + error.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
    }
}
