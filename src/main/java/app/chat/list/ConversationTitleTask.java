/*
 * Decrypts a conversation's title off the main thread, then writes it into the row on the main
 * thread through the adapter's handler. Group titles get the sender prefix only when a sender name
 * exists.
 */
package app.chat.list;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Conversation;

import app.chat.data.crypto.MessageDecryptor;
import app.ui.ItemViewHolder;

public class ConversationTitleTask implements Runnable {
   public final ConversationAdapter adapter;

   public final Conversation conversation;
   public final ItemViewHolder holder;

   public ConversationTitleTask(ConversationAdapter adapter, Conversation conversation, ItemViewHolder holder) {
      this.adapter = adapter;
      this.conversation = conversation;
      this.holder = holder;
   }

   @Override
   public void run() {
      // Runs on the adapter's executor thread. The decrypted text is stored on the conversation,
      // so later binds show it without another task.
      conversation.setTitleDcrypted(MessageDecryptor.decrypt(conversation.getTitle()));
      adapter.handler.post(new Runnable() {
         @Override
         public void run() {
            // A row rebound to another conversation meanwhile keeps that one's text.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && adapter.getItem(position) == conversation) {
               if (conversation.getMessage_type() == 3 && !TextUtils.isEmpty(conversation.getNameOfGroupMemberFrom())) {
                  holder.setText2(R.id.room_message,String.format("%s:%s", conversation.getNameOfGroupMemberFrom(), conversation.getTitleDcrypted() ));
               }else {
                  holder.setText2(R.id.room_message, conversation.getTitleDcrypted());
               }
            }
            // Marked decrypted even when the row no longer shows this conversation, so its next
            // bind reads the stored text.
            conversation.setTitleDcrypted(true);
         }
      });
   }
}
