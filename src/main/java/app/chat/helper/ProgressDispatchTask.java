/*
 * Carries one progress event onto the main handler's thread and hands it to the DownloadManager's
 * listener, which is read when the task runs rather than when it is posted.
 */
package app.chat.helper;

import com.talravia.jtchat.bean.Message;

public class ProgressDispatchTask implements Runnable {

    public final boolean completed;
    public final long current;
    public final Exception error;
    public final boolean failed;
    public final DownloadManager manager;
    public final Message message;
    public final int percent;
    public final boolean sending;

    /**
     * Arguments map in order to sending, current, total, percent, completed, failed and error,
     * matching ProgressListener.onProgress.
     */
    public ProgressDispatchTask(DownloadManager manager, Message message, boolean z, long j, long j2, int i, boolean z2, boolean z3, Exception exc) {
        this.manager = manager;
        this.message = message;
        this.sending = z;
        this.current = j;
        this.total = j2;
        this.percent = i;
        this.completed = z2;
        this.failed = z3;
        this.error = exc;
    }

   public final long total;

    public void run() {
        // If the listener was cleared after posting, the event is dropped.
        if (this.manager.progressListener != null) {
            this.manager.progressListener.onProgress(this.message, this.sending, this.current, this.total, this.percent, this.completed, this.failed, this.error);
        }
    }
}
