/*
 * Decrypts a message's content in place, shows the result with emoji rendering in the row's text
 * view, then flags the message as decrypted.
 */
package app.chat.list;

import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Message;

import app.chat.data.crypto.MessageDecryptor;
import app.chat.emoji.EmojiUtils;
import app.ui.ItemViewHolder;

public class DecryptTask implements Runnable {
	public final Message message;
	public final ItemViewHolder holder;

	public DecryptTask(MessageAdapter2 messageAdapter2, Message message, ItemViewHolder holder) {
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void run() {
		// Content is replaced before display, and the flag is set last.
		message.setContent(MessageDecryptor.decrypt(message.getContent()));
		EmojiUtils.setEmojiText(((TextView) holder.findView(R.id.chat_item_content_text)), message.getContent());
		message.setContentDcrptyed(true);
	}
}
