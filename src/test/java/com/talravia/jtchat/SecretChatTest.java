package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.ChatPrivateActivity;
import com.talravia.jtchat.activity.ChatPrivateTalkActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.chat.helper.ChatHelper;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import okhttp3.FormBody;
import server.StubServer;

/**
 * Secret messages and private talks: texts travel sealed under each side's own
 * key, a read receipt takes the sender's copy, an opened secret message goes 20 s later, and a
 * private talk is asked for, answered and then carries sealed messages of its own kind.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretChatTest extends AppTestSupport {

    @After
    public void closeScreensAndPeers() throws Exception {
        ChatTest.closeAll();
    }

    /** Text sealed as a client's MessageCrypto seals it under the user's key. */
    static String seal(String text, String aes) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(aes), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String unseal(String sealed, String aes) throws Exception {
        byte[] data = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(aes), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    static SecretKeySpec key(String aes) {
        return new SecretKeySpec(Arrays.copyOf(aes.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /** A text the peer sends sealed: a secret message (2) or a private-talk message (7). */
    static JSONObject sendSealed(ChatTest.Peer from, long toId, int messageType, String text) throws Exception {
        return ChatTest.chatCall("/ChatApi/Chat", new FormBody.Builder().add("message_type", "" + messageType)
                .add("to_user_id", "" + toId).add("type", "0").add("content", seal(text, from.aes))
                .add("is_private", messageType == 2 ? "1" : "0").add("isfilemsgforward", "0").add("from", "0").build(), from.token);
    }

    static void privateTalk(ChatTest.Peer from, long friendId, int type) throws Exception {
        ChatTest.chatCall("/ChatApi/PrivateTalk", new FormBody.Builder().add("friend_id", "" + friendId).add("type", "" + type).build(), from.token);
    }

    static Contact storedContact(long id) {
        return LitePal.where("user_id = ?", "" + id).findFirst(Contact.class);
    }

    /** The dialog open on the screen whose text contains the words. */
    static View dialog(FragmentActivity activity, String words) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfigurableDialogFragment && f.isAdded() && !((ConfigurableDialogFragment) f).dismissed) {
                    View view = ((ConfigurableDialogFragment) f).config.view;
                    if (visibleTexts(view).stream().anyMatch(t -> t.contains(words))) {
                        found[0] = view;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static boolean dialogShown(FragmentActivity activity, String words) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfigurableDialogFragment && ((ConfigurableDialogFragment) f).getDialog() != null
                    && ((ConfigurableDialogFragment) f).getDialog().isShowing()
                    && visibleTexts(((ConfigurableDialogFragment) f).config.view).stream().anyMatch(t -> t.contains(words))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen the app started last, as the system would. */
    static <T extends Activity> T openStarted(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return ChatTest.open(type, next[0]);
    }

    /** Tells the system's task list that the screen is on top, as the device's would. */
    static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    static List<String> texts(RecyclerView list) {
        return visibleTexts(list);
    }

    @Test
    public void secretTextIsSealedEndToEndAndItsReceiptTakesTheSendersCopy() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830001101");
        ChatTest.Peer friend = ChatTest.peer("13830001102");
        ChatTest.befriend(me, friend);
        ChatTest.mainScreen();
        ChatPrivateActivity secret = ChatTest.open(ChatPrivateActivity.class, new Intent().putExtra("contact", storedContact(friend.id)));

        ((EditText) secret.findViewById(R.id.et_content)).setText("今晚八点");
        secret.findViewById(R.id.btn_send).performClick();
        ChatTest.runMsgServer();
        JSONObject got = ChatTest.receivedBy(friend, m -> m.getIntValue("is_private") == 1);
        assertNotEquals("今晚八点", got.getString("content"));
        assertEquals("今晚八点", unseal(got.getString("content"), friend.aes));
        waitFor(() -> secret.chatAdapter.getDataCount() == 2 && got.getString("guid").equals(secret.chatAdapter.getItem(1).getGuid()));

        StubServer.publishToUser(me.id, "{\"eventName\":\"receipt\",\"guid\":\"" + got.getString("guid") + "\"}");
        waitFor(() -> secret.chatAdapter.getDataCount() == 1);
        assertEquals(0, LitePal.where("guid = ?", got.getString("guid")).count(Message.class));
    }

    @Test
    public void openedSecretMessageGoes20SecondsLater() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830001201");
        ChatTest.Peer friend = ChatTest.peer("13830001202");
        ChatTest.befriend(me, friend);
        ChatTest.mainScreen();
        ChatActivity chat = ChatTest.openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());

        sendSealed(friend, me.id, 2, "只给你看");
        waitFor(() -> chat.tvPrivate.getText().toString().equals("你有1条未读密信，点击查看"));
        chat.flPrivate.performClick();
        ChatPrivateActivity secret = openStarted(ChatPrivateActivity.class);
        assertEquals(2, secret.chatAdapter.getDataCount());
        assertFalse(texts(secret.messageList).contains("只给你看"));

        View row = secret.messageList.getLayoutManager().findViewByPosition(1);
        waitFor(() -> secret.chatAdapter.getItem(1).isContentDcrptyed());
        row.findViewById(R.id.chat_item_content_text).performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("只给你看"));
        // The sender is told that it was read, so its copy goes too.
        String guid = secret.chatAdapter.getItem(1).getGuid();
        ChatTest.receivedBy(friend, m -> "receipt".equals(m.getString("eventName")) && guid.equals(m.getString("guid")));

        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> secret.chatAdapter.getDataCount() == 1 && LitePal.where("from_user_id = ? and is_private = 1", "" + friend.id).count(Message.class) == 0);
    }

    @Test
    public void twoSecretMessagesOpenedTogetherBothGo20SecondsLater() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830002201");
        ChatTest.Peer friend = ChatTest.peer("13830002202");
        ChatTest.befriend(me, friend);
        ChatTest.mainScreen();
        sendSealed(friend, me.id, 2, "第一封");
        sendSealed(friend, me.id, 2, "第二封");
        waitFor(() -> LitePal.where("from_user_id = ? and is_private = 1", "" + friend.id).count(Message.class) == 2);
        ChatPrivateActivity secret = ChatTest.open(ChatPrivateActivity.class, new Intent().putExtra("contact", storedContact(friend.id)));
        waitFor(() -> secret.chatAdapter.getDataCount() == 3 && secret.chatAdapter.getItem(1).isContentDcrptyed() && secret.chatAdapter.getItem(2).isContentDcrptyed());

        for (int i = 1; i <= 2; i++) {
            secret.messageList.getLayoutManager().findViewByPosition(i).findViewById(R.id.chat_item_content_text).performClick();
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> secret.chatAdapter.getDataCount() == 1 && LitePal.where("from_user_id = ? and is_private = 1", "" + friend.id).count(Message.class) == 0);
    }

    @Test
    public void privateTalkInvitedFromTheChatCarriesSealedMessagesOnceAccepted() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830001301");
        ChatTest.Peer friend = ChatTest.peer("13830001302");
        ChatTest.befriend(me, friend);
        ChatTest.mainScreen();
        ChatActivity chat = ChatTest.openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());

        chat.mIvAdd.performClick();
        RecyclerView menu = chat.mLlAdd.findViewById(R.id.recycler);
        waitFor(() -> menu.getChildCount() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (visibleTexts(menu.getChildAt(i)).contains("私密会话")) {
                menu.getChildAt(i).performClick();
            }
        }
        dialog(chat, "进行私密会话").findViewById(R.id.bt_sure).performClick();
        ChatPrivateTalkActivity talk = openStarted(ChatPrivateTalkActivity.class);
        onTop(talk);
        ChatTest.receivedBy(friend, m -> "PrivateTalk".equals(m.getString("eventName")) && m.getIntValue("type") == 1 && m.getLongValue("friend_id") == me.id);
        dialog(talk, "正在邀请");

        privateTalk(friend, me.id, 2);
        waitFor(() -> texts(talk.mRvChat).contains("对方已同意邀请\n已进入私密会话"));
        // A dialog closed within 500 ms of showing closes 500 ms later.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialogShown(talk, "正在邀请"));

        ((EditText) talk.findViewById(R.id.et_content)).setText("悄悄话");
        talk.findViewById(R.id.btn_send).performClick();
        ChatTest.runMsgServer();
        JSONObject got = ChatTest.receivedBy(friend, m -> m.getIntValue("message_type") == 7);
        assertEquals("悄悄话", unseal(got.getString("content"), friend.aes));

        sendSealed(friend, me.id, 7, "收到悄悄话");
        waitFor(() -> texts(talk.mRvChat).contains("收到悄悄话"));
        assertEquals(0, LitePal.where("message_type = 7").count(Message.class));

        // A file each way; nothing of the talk is left once it is left.
        ChatTest.chatCall("/ChatApi/Chat", new FormBody.Builder().add("message_type", "7").add("to_user_id", "" + me.id).add("type", "3")
                .add("content", ChatTest.uploaded(friend, "plan.txt", new byte[]{1, 2, 3})).add("is_private", "0").add("isfilemsgforward", "0")
                .add("from", "0").build(), friend.token);
        File received = new File(ChatHelper.getChatPathByType(-2), "" + friend.id);
        waitFor(() -> received.list() != null && received.list().length == 1);
        // Its row, bound again to another file message, starts that one's download.
        int at = 0;
        while (((Message) talk.messageAdapter.getItem(at)).getType() != 3) at++;
        ItemViewHolder row = (ItemViewHolder) talk.mRvChat.findViewHolderForAdapterPosition(at);
        Message next = new Gson().fromJson(new Gson().toJson(talk.messageAdapter.getItem(at)), Message.class);
        next.setGuid(UUID.randomUUID().toString());
        talk.messageAdapter.items.add(next);
        talk.messageAdapter.onBindViewHolder(row, talk.messageAdapter.getDataCount() - 1);
        waitFor(() -> received.list().length == 2);
        ChatTest.pickFiles(talk, ChatTest.file("notes.txt", new byte[]{4, 5}));
        ChatTest.runMsgServer();
        waitFor(() -> LitePal.where("message_type = 7").count(Message.class) == 1);
        ChatTest.close(talk);
        assertFalse(new File(ChatHelper.getChatPathByType(-2)).exists());
        assertEquals(0, LitePal.where("message_type = 7").count(Message.class));
    }

    @Test
    public void privateTalkInviteOpensTheTalkToAcceptOrRefuse() throws Exception {
        ChatTest.Peer me = ChatTest.me("13830001401");
        ChatTest.Peer friend = ChatTest.peer("13830001402");
        ChatTest.befriend(me, friend);
        ChatTest.mainScreen();

        privateTalk(friend, me.id, 1);
        ChatPrivateTalkActivity talk = openStarted(ChatPrivateTalkActivity.class);
        dialog(talk, friend.name + "邀请你进行私密会话").findViewById(R.id.bt_sure).performClick();
        ChatTest.receivedBy(friend, m -> "PrivateTalk".equals(m.getString("eventName")) && m.getIntValue("type") == 2);
        assertFalse(talk.isFinishing());
        ChatTest.close(talk);
        // Leaving the accepted talk tells the friend.
        ChatTest.receivedBy(friend, m -> "PrivateTalk".equals(m.getString("eventName")) && m.getIntValue("type") == 5);

        privateTalk(friend, me.id, 1);
        ChatPrivateTalkActivity again = openStarted(ChatPrivateTalkActivity.class);
        dialog(again, "邀请你进行私密会话").findViewById(R.id.bt_cancel).performClick();
        ChatTest.receivedBy(friend, m -> "PrivateTalk".equals(m.getString("eventName")) && m.getIntValue("type") == 3);
        assertTrue(again.isFinishing());
    }
}
