/*
 * Decrypts one chat message's content and shows it, with emoji, in the row's content text view,
 * then marks the message as decrypted. It touches a view, so it must run where view updates are
 * allowed.
 */
package app.chat.list;

import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Message;

import app.chat.data.crypto.MessageDecryptor;
import app.ui.ItemViewHolder;
import app.chat.emoji.EmojiUtils;

public class DecryptMessageTask implements  Runnable{
    public final Message message;
    public final ItemViewHolder holder;

    public DecryptMessageTask(MessageAdapter adapter, Message message, ItemViewHolder holders) {
        this.message = message;
        this.holder = holders;
    }
    @Override
    public void run() {
        // setContentDcrptyed is called two ways: the String call here stores the decrypted text,
        // and the boolean call at the end sets the flag only after the text is displayed.
        message.setContentDcrptyed(MessageDecryptor.decrypt(message.getContent()));
        EmojiUtils.setEmojiText((TextView) holder.findView(R.id.chat_item_content_text),
                message.getContentDcrptyed());
        message.setContentDcrptyed(true);
    }
}
