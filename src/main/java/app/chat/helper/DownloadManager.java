/*
 * Keeps per-message transfer bookkeeping keyed by message GUID and funnels every progress event to
 * a single ProgressListener on ChatHelper's main handler. tasks holds TransferEntry objects, which
 * report with sending=false. progressCallbacks holds the DownloadCallbacks made by trackProgress,
 * which report with sending=true. Both go through notifyProgress, which posts a
 * ProgressDispatchTask only if a listener is set at call time.
 */
package app.chat.helper;

import com.talravia.jtchat.bean.Message;

import base.transfer.TransferTask;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    public static DownloadManager instance;
    public ProgressListener progressListener;
    /**
     * HashMap put, so a second entry for the same GUID replaces the first.
     */
    public Map<String, TransferTask> tasks = new HashMap();
    public Map<String, HttpFileDownloader.DownloadCallback> progressCallbacks = new HashMap();

    public interface ProgressListener {
        void onProgress(Message message, boolean z, long j, long j2, int i, boolean z2, boolean z3, Exception exc);
    }

    /**
     * The listener is checked here and again in ProgressDispatchTask.run, so a listener cleared
     * between post and run gets no call.
     */
    public static void notifyProgress(DownloadManager manager, final Message message, final boolean z, final long j, final long j2, final int i, final boolean z2, final boolean z3, final Exception exc) {
        if (manager.progressListener != null) {
            ChatHelper.getInstance().mainHandler.post(new ProgressDispatchTask(manager, message, z, j, j2, i, z2, z3, exc));
        }
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(Message message) {
        this.tasks.put(message.getGuid(), new TransferEntry(this, message));
    }

    public HttpFileDownloader.DownloadCallback getProgressListener(Message message) {
        return this.progressCallbacks.get(message.getGuid());
    }

    public TransferTask getListener(Message message) {
        return this.tasks.get(message.getGuid());
    }

    public void removeProgressCallback(Message message) {
        this.progressCallbacks.remove(message.getGuid());
    }

    /**
     * z selects one map per call: true removes the progressCallbacks entry, false removes the
     * tasks entry.
     */
    public void removeTask(boolean z, Message message) {
        if (z) {
            this.progressCallbacks.remove(message.getGuid());
        } else {
            this.tasks.remove(message.getGuid());
        }
    }

    public void setProgressListener(ProgressListener progressListener2) {
        this.progressListener = progressListener2;
    }

    public void trackProgress(final Message message) {
        this.progressCallbacks.put(message.getGuid(), new HttpFileDownloader.DownloadCallback() {
            @Override
            public void onProgress(long j, long j2, int i) {
                // Percent is computed in double. For example, j=512 and j2=2048 give 25.0, cast to
                // 25. With j2 of 0 the division yields NaN or Infinity, which cast to 0 or
                // Integer.MAX_VALUE.
                DownloadManager.notifyProgress(DownloadManager.this, message, true, j, j2, (int) ((((double) j) * 100.0d) / ((double) j2)), false, false, null);
            }

            @Override
            public void onError(Exception e) {
                // Error and completion events carry zero counts; the two trailing flags tell them
                // apart: (false, true) with e is a failure, and (true, false) is completion.
                DownloadManager.notifyProgress(DownloadManager.this, message, true, 0, 0, 0, false, true, e);
            }

            @Override
            public void onComplete() {
                DownloadManager.notifyProgress(DownloadManager.this, message, true, 0, 0, 0, true, false, null);
            }
        });
    }
}
