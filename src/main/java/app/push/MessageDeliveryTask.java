/*
 * Deletes a message and then, on ChatHelper's main handler, asks the open ChatActivity, if any, to
 * remove it locally by content and message.
 */
package app.push;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.MsgServer;

import app.chat.helper.ChatHelper;

public class MessageDeliveryTask implements Runnable {

    public final Message message;
    public final String content;

    public MessageDeliveryTask(MsgServer server, Message message, String content) {
        this.message = message;
        this.content = content;
    }

    public void run() {
        // delete runs on whichever thread executes this task; only the screen update is moved to
        // the main thread.
        this.message.delete();
        ChatHelper.getInstance().mainHandler.post(new Runnable() {
            public void run() {
                // Checked when the posted block runs, so a chat screen closed in the meantime is
                // skipped.
                if (ChatHelper.getInstance().chatActivity != null) {
                    ChatActivity activity = ChatHelper.getInstance().chatActivity;
                    MessageDeliveryTask messageDeliveryTask = MessageDeliveryTask.this;
                    activity.removeLocalMessage(messageDeliveryTask.content, messageDeliveryTask.message);
                }
            }
        });
    }
}
