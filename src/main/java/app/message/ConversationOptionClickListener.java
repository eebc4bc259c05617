/*
 * Applies a choice from a conversation's menu: index 0 marks it read, 1 deletes it, 2 toggles
 * pinning and 3 toggles do-not-disturb. The first two change local data and the adapter at once
 * and post event 1536 on the default EventBus. The toggles go through the owner's updateSetting
 * with setting kinds 1 and 2.
 */
package app.message;

import android.content.DialogInterface;

import com.talravia.jtchat.bean.Conversation;

import app.util.AppUtils;
import app.chat.helper.ChatHelper;

import org.greenrobot.eventbus.EventBus;

public class ConversationOptionClickListener implements DialogInterface.OnClickListener {

    public final MessageFragment owner;
    public final Conversation conversation;
    public final int position;

    public ConversationOptionClickListener(MessageFragment owner, Conversation conversation, int position) {
        this.owner = owner;
        this.conversation = conversation;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {// 标记已读
            conversation.setUnread(0);
            conversation.save();
            owner.conversationAdapter.notifyDataSetChanged();
            AppUtils.postEventMessage(1536, EventBus.getDefault());
        } else if (which == 1) {// 删除会话
            // Deletes the adapter's item at position, not the conversation field, so position must
            // still point at this row.
            ChatHelper.getInstance().deleteConversation((Conversation) owner.conversationAdapter.getItem(position));
            owner.conversationAdapter.removeItem(position);
            owner.conversationAdapter.notifyDataSetChanged();
            AppUtils.postEventMessage(1536, EventBus.getDefault());
        } else if (which == 2) {// 会话置顶
            owner.updateSetting(conversation.getMessage_type(), 1,
                    !conversation.isMsgTop(), (Conversation) owner.conversationAdapter.getItem(position));
        } else if (which == 3) {// 消息免打扰
            owner.updateSetting(conversation.getMessage_type(), 2,
                    !conversation.isMsgNotDisturb(), conversation);
        }
        // Dismisses the owner's dialog field rather than the dialog passed in.
        owner.dialog.dismiss();
    }

}
