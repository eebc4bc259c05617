package app.chat.helper;

import com.talravia.jtchat.bean.Message;

import base.transfer.TransferTask;

/**
 * Entry stored in DownloadManager.tasks under the message's GUID; it passes the download's
 * progress on to the manager's listener (sending = false).
 */
public class TransferEntry implements TransferTask {

    public final DownloadManager manager;
    public final Message message;

    public TransferEntry(DownloadManager manager, Message message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void onProgress(long current, long total, int percent) {
        DownloadManager.notifyProgress(manager, message, false, current, total, percent, false, false, null);
    }

    @Override
    public void onComplete() {
        DownloadManager.notifyProgress(manager, message, false, 0, 0, 0, true, false, null);
    }

    @Override
    public void onError(Exception e) {
        DownloadManager.notifyProgress(manager, message, false, 0, 0, 0, false, true, e);
    }
}
