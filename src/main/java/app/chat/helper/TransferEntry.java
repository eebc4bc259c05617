package app.chat.helper;

import com.talravia.jtchat.bean.Message;

import base.transfer.TransferTask;

/**
 * Entry stored in DownloadManager.tasks under the message's GUID.
 */
public class TransferEntry implements TransferTask {

    public final DownloadManager manager;
    public final Message message;

    public TransferEntry(DownloadManager manager, Message message) {
        this.manager = manager;
        this.message = message;
    }
}
