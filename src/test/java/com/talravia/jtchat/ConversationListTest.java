package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.RecordCheckServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.message.MessageFragment;
import app.ui.ItemViewHolder;
import okhttp3.FormBody;

/**
 * The conversation list: friends' messages show as rows with their unread
 * counts as they arrive, pinned rows stay first, the long-press actions mark read, delete, pin and
 * mute, and a banner tells when another app records.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends AppTestSupport {

    @After
    public void closeScreensAndPeers() throws Exception {
        ChatTest.closeAll();
    }

    static int position(MessageFragment list, long target) {
        return position(list, target, 2);
    }

    /** The row of the friend's (2) or group's (3) conversation, or -1. */
    static int position(MessageFragment list, long target, int messageType) {
        List<Conversation> rows = (List<Conversation>) list.conversationAdapter.items;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTarget() == target && rows.get(i).getMessage_type() == messageType) {
                return i;
            }
        }
        return -1;
    }

    static View rowView(MessageFragment list, long target) {
        return list.mRecycler.getLayoutManager().findViewByPosition(position(list, target));
    }

    static List<String> rowTexts(MessageFragment list, long target) {
        return visibleTexts(rowView(list, target));
    }

    /** Long-presses the friend's row and picks the action. */
    static void action(MessageFragment list, long target, String item) {
        rowView(list, target).performLongClick();
        choose(item);
    }

    /** Picks the action in the long-press menu. */
    static void choose(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                dialog.clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no action " + item);
    }

    /** This friendship's settings as the server keeps them for me. */
    static JSONObject friendSettings(ChatTest.Peer me, ChatTest.Peer friend) throws Exception {
        return JSON.parseObject(MainScreenTest.call("/FriendApi/GetFriendIndex",
                new FormBody.Builder().add("id", "" + friend.id).build(), me.token)).getJSONObject("data");
    }

    @Test
    public void rowsCountUnreadKeepPinnedFirstAndTakeTheLongPressActions() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830001001");
        ChatTest.Peer zhou = ChatTest.peer("13830001002");
        ChatTest.Peer wu = ChatTest.peer("13830001003");
        ChatTest.befriend(me, zhou);
        ChatTest.befriend(me, wu);
        MainActivity main = ChatTest.mainScreen();
        MessageFragment list = (MessageFragment) main.fragments[0];
        // A first start with no conversations gets the assistant's welcome.
        waitFor(() -> visibleTexts(list.mRecycler).contains("星聊小助手"));

        ChatTest.sendText(zhou, me.id, "一");
        ChatTest.sendText(zhou, me.id, "二");
        waitFor(() -> position(list, zhou.id) >= 0 && rowTexts(list, zhou.id).contains("2"));
        assertTrue(rowTexts(list, zhou.id).contains("二"));
        ChatTest.sendText(wu, me.id, "三");
        waitFor(() -> position(list, wu.id) == 0 && rowTexts(list, wu.id).contains("三"));
        // The tab counts them with the welcome's.
        waitFor(() -> main.mBottomNavigationView.getMenu().findItem(R.id.menu_home).getTitle().toString().equals("消息(4)"));

        action(list, zhou.id, "置顶聊天");
        waitFor(() -> position(list, zhou.id) == 0);
        assertEquals(1, friendSettings(me, zhou).getIntValue("topmsg"));
        ChatTest.sendText(wu, me.id, "四");
        waitFor(() -> rowTexts(list, wu.id).contains("四"));
        assertEquals(0, position(list, zhou.id));

        action(list, wu.id, "消息免打扰");
        waitFor(() -> rowView(list, wu.id).findViewById(R.id.notifi).getVisibility() == View.VISIBLE);
        assertEquals(1, friendSettings(me, wu).getIntValue("msgnotdisturb"));
        assertEquals(View.VISIBLE, rowView(list, wu.id).findViewById(R.id.v_unread_count).getVisibility());
        assertFalse(rowTexts(list, wu.id).contains("2"));

        action(list, zhou.id, "标为已读");
        waitFor(() -> !rowTexts(list, zhou.id).contains("2"));
        assertEquals(0, LitePal.where("target = ? and message_type = 2", "" + zhou.id).findFirst(Conversation.class).getUnread());

        action(list, wu.id, "删除该聊天");
        waitFor(() -> position(list, wu.id) < 0 && LitePal.where("from_user_id = ?", "" + wu.id).count(Message.class) == 0);
        assertEquals(0, LitePal.where("target = ? and message_type = 2", "" + wu.id).count(Conversation.class));

        // Unpinned with no unpinned row left, the assistant's row goes below the pinned one.
        assertTrue(list.mRecycler.getLayoutManager().findViewByPosition(position(list, 0, 1)).performLongClick());
        choose("置顶聊天");
        waitFor(() -> position(list, 0, 1) == 0);
        list.mRecycler.getLayoutManager().findViewByPosition(0).performLongClick();
        choose("取消置顶");
        waitFor(() -> position(list, zhou.id) == 0 && position(list, 0, 1) == 1);
    }

    @Test
    public void aTitleDecryptedAfterItsRowShowsAnotherConversationStaysOffThatRow() throws Exception {
        ChatTest.me("13830002301");
        MessageFragment list = (MessageFragment) ChatTest.mainScreen().fragments[0];
        waitFor(() -> visibleTexts(list.mRecycler).contains("星聊小助手"));
        List<Conversation> rows = (List<Conversation>) list.conversationAdapter.items;
        Conversation welcome = rows.get(0);
        waitFor(welcome::isTitleDcrypted);
        Conversation other = new Conversation();
        other.setMessage_type(welcome.getMessage_type());
        other.setCreate_time(welcome.getCreate_time());
        other.setTitle("另一条");
        // The row is bound to the other conversation, then rebound to the welcome before the
        // other's title is decrypted, as when the list scrolls.
        ItemViewHolder row = (ItemViewHolder) list.mRecycler.findViewHolderForAdapterPosition(0);
        rows.set(0, other);
        list.conversationAdapter.onBindViewHolder(row, 0);
        rows.set(0, welcome);
        list.conversationAdapter.onBindViewHolder(row, 0);
        String shown = ((TextView) row.findView(R.id.room_message)).getText().toString();
        waitFor(other::isTitleDcrypted);
        assertEquals(shown, ((TextView) row.findView(R.id.room_message)).getText().toString());
    }

    @Test
    public void privacyChangeWaitingWhenTheAppStartsIsTakenByTheList() throws Exception {
        ChatTest.me("13830002101");
        EventBus.getDefault().postSticky(new EventMessage(1288));
        MainActivity main = ChatTest.mainScreen();
        MessageFragment list = (MessageFragment) main.fragments[0];
        waitFor(() -> visibleTexts(list.mRecycler).contains("星聊小助手"));
        // The list took the waiting refresh: none is left over.
        assertNull(EventBus.getDefault().removeStickyEvent(EventMessage.class));
    }

    @Test
    public void microphoneInUseShowsABannerOverTheList() throws Exception {
        ChatTest.me("13830001701");
        MainActivity main = ChatTest.mainScreen();
        MessageFragment list = (MessageFragment) main.fragments[0];
        AudioManager audio = main.getSystemService(AudioManager.class);
        Robolectric.buildService(RecordCheckServer.class, ChatTest.nextStartedService(RecordCheckServer.class)).create().startCommand(0, 1);
        waitFor(() -> "当前无录音应用运行，请放心使用".equals(list.recordStateText.getText().toString()));

        shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audio).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.other.recorder")), false);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("当前有应用正在使用录音，请注意！！！", list.recordStateText.getText().toString());
        assertEquals(View.VISIBLE, list.recordStateLayout.getVisibility());
    }
}
