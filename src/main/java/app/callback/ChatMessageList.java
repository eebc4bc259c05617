/*
 * A message list created holding exactly one entry, the given message, which is also kept in a
 * public field; the activity argument is not used.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatPrivateActivity;
import com.talravia.jtchat.bean.Message;

import java.util.ArrayList;

public class ChatMessageList extends ArrayList<Message> {

    public final Message message;

    public ChatMessageList(ChatPrivateActivity activity, Message message) {
        this.message = message;
        add(this.message);
    }

}
