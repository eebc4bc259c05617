/*
 * A list of messages that starts with the given message and also keeps it in a field.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.Message;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {

    public final Message message;

    public MessageList(ChatActivity activity, Message message) {
        this.message = message;
        add(message);
    }

}
