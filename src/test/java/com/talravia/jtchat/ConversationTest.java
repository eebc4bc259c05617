package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import app.chat.helper.ChatHelper;

/**
 * The beans stored as the chat keeps them: a friend's messages fold into one conversation with
 * their unread count, a guid is stored once, and deleting the conversation takes its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends AppTestSupport {

    /**
     * Every field except guid and title is fixed (sender 77, type 2), so all messages built here
     * fold into one conversation.
     */
    static Message incoming(String guid, String title) {
        Message message = new Message();
        message.setGuid(guid);
        message.setMessage_type(2);
        message.setFrom_user_id(77);
        message.setSenderId(77);
        message.setFrom_user_name("小周");
        message.setTitle(title);
        message.setContent(title);
        message.setCreate_time("2026-12-14 10:00:00");
        return message;
    }

    @Test
    public void messagesFoldIntoOneConversationAndGoWithIt() {
        Message first = incoming("g1", "你好");
        first.save();
        ChatHelper.getInstance().updateConversation(first);
        Message second = incoming("g2", "在吗");
        second.save();
        ChatHelper.getInstance().updateConversation(second);
        // Saving guid "g2" a second time returns false: a guid is stored once, and the count below
        // stays at 2.
        assertFalse(incoming("g2", "again").save());

        Conversation conversation = LitePal.where("target = ? and message_type = 2", "77").findFirst(Conversation.class);
        // The unread count is one per message passed to updateConversation, and the title is the
        // latest message's title.
        assertEquals(2, conversation.getUnread());
        assertEquals("在吗", conversation.getTitle());
        assertEquals(2, LitePal.where("from_user_id = ?", "77").count(Message.class));

        ChatHelper.getInstance().deleteConversationWithMessages(77, 2);
        assertNull(LitePal.where("target = ? and message_type = 2", "77").findFirst(Conversation.class));
        // The conversation is gone at once, but its messages are removed later, hence the wait.
        waitFor(() -> LitePal.where("from_user_id = ?", "77").count(Message.class) == 0);
    }
}
