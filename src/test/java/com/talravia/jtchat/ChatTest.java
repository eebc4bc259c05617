package com.talravia.jtchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.bravinex.filepicker.model.FileEntity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.MsgServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.litepal.LitePal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.chat.helper.ChatHelper;
import app.message.MessageFragment;
import app.filepicker.core.FilePickResult;
import common.util.ApiClient;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

/**
 * Chatting with a friend or a group: what is sent reaches the other side's device
 * through the stand-in server, and what the other side sends shows in the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /** Another user's device: its account, and what its MQTT topic got. */
    static final class Peer {
        long id;
        String token;
        String aes;
        String name;
        MqttClient mqtt;
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
    }

    static final List<Peer> peers = new ArrayList<>();
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreensAndPeers() throws Exception {
        closeAll();
    }

    /** Closes the screens the test opened and the peers' MQTT links. */
    static void closeAll() throws Exception {
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        for (Peer peer : peers) {
            if (peer.mqtt.isConnected()) {
                peer.mqtt.disconnectForcibly(0, 1000);
            }
            peer.mqtt.close();
        }
        peers.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** A user logged in on another device (one-tap log-in), listening on its MQTT topic. */
    static Peer peer(String mobile) throws Exception {
        JSONObject data = JSON.parseObject(MainScreenTest.call("/UserApi/OneClickLogin", new FormBody.Builder()
                .add("mobile", mobile).add("platform", "0").add("device_system_name", "14").add("device_name", "peer")
                .add("version", "1.0").add("device_client_id", "peer-" + mobile).build(), "")).getJSONObject("data");
        Peer peer = new Peer();
        peer.id = data.getLongValue("id");
        peer.token = data.getString("token");
        peer.aes = data.getString("aes");
        peer.name = data.getString("name");
        peer.mqtt = new MqttClient(ApiClient.withHost("tcp://im-server.example:1883"), "peer-" + mobile, new MemoryPersistence());
        listen(peer.mqtt, peer.id,
                (topic, message) -> peer.received.add(JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8))));
        peers.add(peer);
        return peer;
    }

    /** The app's user after an SMS log-in through the login screen. */
    static Peer me(String mobile) {
        LoginTest.smsLogin(mobile);
        Peer me = new Peer();
        me.id = UserSession.getCurrentUser().getId();
        me.token = UserSession.getCurrentUser().getToken();
        me.aes = UserSession.getCurrentUser().getAes();
        return me;
    }

    /** One asks, the other agrees: they are friends on the server. */
    static void befriend(Peer asker, Peer friend) throws Exception {
        MainScreenTest.call("/FriendApi/AddFriend", new FormBody.Builder().add("to_user_id", "" + friend.id)
                .add("verify_content", "").add("friend_nick", "").build(), asker.token);
        MainScreenTest.call("/FriendApi/DealWithFriendRequest", new FormBody.Builder().add("to_user_id", "" + asker.id)
                .add("is_agree", "1").add("nick_name", "").build(), friend.token);
    }

    /** The main screen of the app's user, once its MQTT link listens. */
    static MainActivity mainScreen() throws InterruptedException {
        MainActivity main = open(MainActivity.class, new Intent());
        waitForMqttLink();
        return main;
    }

    /** A request to the chat service as another client would send it. */
    static JSONObject chatCall(String path, FormBody body, String token) throws Exception {
        Request request = new Request.Builder().url(ApiClient.withHost("http://chat.example:9013" + path))
                .header("token", token).post(body).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** A text message the peer sends to a friend. */
    static JSONObject sendText(Peer from, long toId, String text) throws Exception {
        return chatCall("/ChatApi/Chat", new FormBody.Builder().add("message_type", "2").add("to_user_id", "" + toId)
                .add("type", "0").add("content", text).add("is_private", "0").add("isfilemsgforward", "0").add("from", "0").build(), from.token);
    }

    static ChatActivity openChat(long id, int chatType) {
        return open(ChatActivity.class, new Intent().putExtra("userId", id).putExtra("chatType", chatType));
    }

    /**
     * Runs the MsgServer the screen handed its message to, as the system would start it: the intent
     * is copied through a Parcel as it leaves the screen, before the screen runs on.
     */
    static void runMsgServer() throws InterruptedException {
        Intent started = nextStartedService(MsgServer.class);
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Robolectric.buildService(MsgServer.class, delivered).create().startCommand(0, 1);
    }

    /** The next start of the service the app asked for; the screens are not run meanwhile. */
    static Intent nextStartedService(Class<?> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null
                || !type.getName().equals(started.getComponent().getClassName())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(type.getSimpleName() + " was not started");
            }
            Thread.sleep(5);
        }
        return started;
    }

    /** The first payload the peer's device got that matches. */
    static JSONObject receivedBy(Peer peer, java.util.function.Predicate<JSONObject> match) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> peer.received.stream().filter(match).findFirst().map(m -> found[0] = m).isPresent());
        return found[0];
    }

    static List<String> chatTexts(ChatActivity chat) {
        return visibleTexts(chat.mRvChat);
    }

    static Message row(ChatActivity chat, int position) {
        return (Message) chat.messageAdapter.getItem(position);
    }

    /** Types the text and taps send; MsgServer takes it from there. */
    static void typeAndSend(ChatActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        runMsgServer();
    }

    /** Closes the screen as the user leaving it would. */
    static void close(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                opened.remove(controller);
                return;
            }
        }
    }

    /** A file of the given bytes in the app's cache. */
    static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The bytes at a file_url the server gave, fetched as the friend's device would. */
    static byte[] download(String fileUrl) throws IOException {
        Request request = new Request.Builder().url(ApiClient.withHost(fileUrl)).build();
        return new OkHttpClient().newCall(request).execute().body().bytes();
    }

    /** The file's upload by the peer, as its device does before sending it: the file message's body. */
    static String uploaded(Peer peer, String name, byte[] data) throws IOException {
        Request upload = new Request.Builder().url(ApiClient.withHost("http://upload.example:9012/UploadFile/UploadFile?token=" + peer.token))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", name, RequestBody.create(data, MediaType.parse("application/octet-stream"))).build()).build();
        return JSON.parseObject(new OkHttpClient().newCall(upload).execute().body().string()).getString("data");
    }

    /** The file picker's result for the files, as its screen leaves it. */
    static void pickFiles(BaseActivity chat, File... files) {
        FilePickResult.Config.result.selectedFiles.clear();
        for (File f : files) {
            FilePickResult.Config.result.selectedFiles.add(new FileEntity(0, f.getName(), f.getPath()));
        }
        chat.onActivityResult(ChatActivity.REQUEST_FILE, Activity.RESULT_OK, null);
        FilePickResult.Config.result.selectedFiles.clear();
    }

    /** The picture selector's result for the media files. */
    static void pickMedia(ChatActivity chat, File... files) {
        List<LocalMedia> media = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            media.add(m);
        }
        chat.onActivityResult(ChatActivity.PICK_IMAGE, Activity.RESULT_OK, PictureSelector.putIntentResult(media));
    }

    /** Long-presses the message's text and picks the menu item. */
    static void messageMenu(ChatActivity chat, String guid, String item) {
        waitFor(() -> chat.messageAdapter.items.stream().anyMatch(m -> m.getGuid().equals(guid) && m.getSentStatus() == 3));
        int position = 0;
        while (!row(chat, position).getGuid().equals(guid)) {
            position++;
        }
        View row = chat.mRvChat.getLayoutManager().findViewByPosition(position);
        row.findViewById(R.id.chat_item_content_text).performLongClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (item.equals(menu.getListView().getItemAtPosition(i))) {
                menu.performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void textGoesToTheFriendsDeviceAndTheReplyShowsInTheOpenChat() throws Exception {
        Peer me = me("13830000101");
        Peer friend = peer("13830000102");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());

        typeAndSend(chat, "你好");
        JSONObject got = receivedBy(friend, m -> "你好".equals(m.getString("content")));
        assertEquals(me.id, got.getLongValue("from_user_id"));
        waitFor(() -> row(chat, 0).getSentStatus() == 3);
        assertEquals(got.getString("guid"), row(chat, 0).getGuid());

        sendText(friend, me.id, "收到");
        waitFor(() -> chatTexts(chat).contains("收到"));
        assertTrue(chatTexts(chat).contains("你好"));
    }

    @Test
    public void chatBackOnTopAfterAnotherChatSendsToItsOwnFriend() throws Exception {
        Peer me = me("13830001901");
        Peer first = peer("13830001902");
        Peer second = peer("13830001903");
        befriend(me, first);
        befriend(me, second);
        mainScreen();
        ChatActivity chat = openChat(first.id, 2);
        waitFor(() -> chat.contact.isIs_friend());
        ActivityController<?> firstScreen = opened.get(opened.size() - 1);
        firstScreen.pause();
        close(openChat(second.id, 2));
        firstScreen.resume();

        typeAndSend(chat, "回到第一个");
        receivedBy(first, m -> "回到第一个".equals(m.getString("content")));
        assertTrue(second.received.stream().noneMatch(m -> "回到第一个".equals(m.getString("content"))));
    }

    @Test
    public void aBurstOfMessagesAllArrive() throws Exception {
        Peer me = me("13830001801");
        Peer friend = peer("13830001802");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        for (int i = 1; i <= 8; i++) {
            sendText(friend, me.id, "第" + i + "条");
        }
        waitFor(() -> chat.messageAdapter.getDataCount() == 8);
        assertEquals(8, LitePal.where("from_user_id = ?", "" + friend.id).count(Message.class));
    }

    @Test
    public void olderMessagesLoadAboveTheShownOnesWithoutRepeats() throws Exception {
        Peer me = me("13830002001");
        Peer friend = peer("13830002002");
        befriend(me, friend);
        mainScreen();
        for (int i = 1; i <= 21; i++) {
            sendText(friend, me.id, "第" + i + "条");
        }
        waitFor(() -> LitePal.where("from_user_id = ?", "" + friend.id).count(Message.class) == 21);
        ChatActivity chat = openChat(friend.id, 2);
        assertEquals(ChatActivity.PAGE_SIZE, chat.messageAdapter.getDataCount());
        sendText(friend, me.id, "新的一条");
        waitFor(() -> chat.messageAdapter.getDataCount() == 21);

        // Loading the older page adds only the one message not shown yet.
        chat.loadMessages();
        assertEquals(22, chat.messageAdapter.getDataCount());
        assertEquals(22, chat.messageAdapter.items.stream().map(Message::getGuid).distinct().count());
    }

    @Test
    public void pictureAndFileAreUploadedThenReachTheFriend() throws Exception {
        Peer me = me("13830000201");
        Peer friend = peer("13830000202");
        befriend(me, friend);
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());
        byte[] picture = png();
        byte[] notes = "会议纪要".getBytes(StandardCharsets.UTF_8);

        pickMedia(chat, file("photo.png", picture));
        runMsgServer();
        JSONObject image = receivedBy(friend, m -> m.getIntValue("type") == 1);
        FileMsgBody imageBody = JSON.parseObject(image.getString("content"), FileMsgBody.class);
        assertEquals(4, imageBody.getImage_width());
        assertArrayEquals(picture, download(imageBody.getFile_url()));

        pickFiles(chat, file("notes.txt", notes));
        runMsgServer();
        JSONObject doc = receivedBy(friend, m -> m.getIntValue("type") == 3);
        FileMsgBody docBody = JSON.parseObject(doc.getString("content"), FileMsgBody.class);
        assertEquals("notes.txt", docBody.getFile_name());
        assertArrayEquals(notes, download(docBody.getFile_url()));
        waitFor(() -> row(chat, 1).getSentStatus() == 3 && chatTexts(chat).contains("notes.txt"));
    }

    @Test
    public void receivedFileIsFetchedIntoTheChatsFolder() throws Exception {
        Peer me = me("13830000301");
        Peer friend = peer("13830000302");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        byte[] plan = "第三季度计划".getBytes(StandardCharsets.UTF_8);

        String body = uploaded(friend, "plan.txt", plan);
        chatCall("/ChatApi/Chat", new FormBody.Builder().add("message_type", "2").add("to_user_id", "" + me.id).add("type", "3")
                .add("content", body).add("is_private", "0").add("isfilemsgforward", "0").add("from", "0").build(), friend.token);

        waitFor(() -> chatTexts(chat).contains("plan.txt"));
        File saved = new File(ChatHelper.getMessageFilePath(row(chat, 0)));
        waitFor(() -> saved.length() == plan.length);
        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));
        assertTrue(saved.getPath().contains("/" + me.id + "/chat/" + friend.id + "/plan_"));
    }

    @Test
    public void groupMessagesGoToTheMembersAndAreDestroyedThroughTheServer() throws Exception {
        Peer me = me("13830000401");
        Peer owner = peer("13830000402");
        befriend(me, owner);
        MainActivity main = mainScreen();
        long groupId = JSON.parseObject(MainScreenTest.call("/GroupApi/BatchAdd", new FormBody.Builder()
                .add("list_user", "[" + me.id + "]").add("name", "项目组").add("avatar", "").build(), owner.token))
                .getJSONObject("data").getLongValue("id");
        ChatActivity chat = openChat(groupId, 3);
        waitFor(() -> chat.groupInfo.isIs_join() && "项目组".equals(chat.mTitle.getText().toString()));

        typeAndSend(chat, "大家好");
        JSONObject got = receivedBy(owner, m -> "大家好".equals(m.getString("content")));
        assertEquals(groupId, got.getLongValue("group_id"));

        String welcome = chatCall("/ChatApi/GroupChat", new FormBody.Builder().add("group_id", "" + groupId).add("type", "0")
                .add("content", "欢迎").add("from", "0").build(), owner.token).getJSONObject("data").getString("guid");
        waitFor(() -> chatTexts(chat).contains("欢迎"));
        assertTrue(chatTexts(chat).contains(owner.name));

        messageMenu(chat, got.getString("guid"), "销毁");
        receivedBy(owner, m -> "withdrawal".equals(m.getString("eventName")) && got.getString("guid").equals(m.getString("guid")));
        waitFor(() -> chatTexts(chat).contains("你销毁了一条消息"));

        // The owner's withdrawal, while the chat is closed, shows on the group's conversation line.
        close(chat);
        owner.mqtt.publish("ajchat/p2p/umqtt_" + me.id, ("{\"eventName\":\"withdrawal\",\"guid\":\"" + welcome
                + "\",\"user_id\":" + owner.id + "}").getBytes(StandardCharsets.UTF_8), 0, false);
        waitFor(() -> ("\"" + owner.name + "\"销毁了一条消息").equals(LitePal.where("target = ? and message_type = 3", "" + groupId)
                .findFirst(Conversation.class).getTitle()));

        // Deleting the group's conversation deletes its messages.
        MessageFragment list = (MessageFragment) main.fragments[0];
        waitFor(() -> ConversationListTest.position(list, groupId, 3) >= 0);
        list.mRecycler.getLayoutManager().findViewByPosition(ConversationListTest.position(list, groupId, 3)).performLongClick();
        ConversationListTest.choose("删除该聊天");
        waitFor(() -> LitePal.where("group_id = ? and message_type = 3", "" + groupId).count(Message.class) == 0);
    }

    @Test
    public void ownMessageIsDestroyedOnBothSidesAndTheFriendsToo() throws Exception {
        Peer me = me("13830000501");
        Peer friend = peer("13830000502");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());

        typeAndSend(chat, "说错了");
        waitFor(() -> row(chat, 0).getSentStatus() == 3);
        String guid = row(chat, 0).getGuid();
        messageMenu(chat, guid, "销毁");
        receivedBy(friend, m -> "withdrawal".equals(m.getString("eventName")) && guid.equals(m.getString("guid")));
        waitFor(() -> chatTexts(chat).contains("你销毁了一条消息"));
        assertEquals(27, LitePal.where("guid = ?", guid).findFirst(Message.class).getType());

        String theirs = sendText(friend, me.id, "看错了").getJSONObject("data").getString("guid");
        waitFor(() -> chatTexts(chat).contains("看错了"));
        friend.mqtt.publish("ajchat/p2p/umqtt_" + me.id, ("{\"eventName\":\"withdrawal\",\"guid\":\"" + theirs
                + "\",\"user_id\":" + friend.id + "}").getBytes(StandardCharsets.UTF_8), 0, false);
        waitFor(() -> chatTexts(chat).contains("\"" + friend.name + "\"销毁了一条消息"));
        assertFalse(chatTexts(chat).contains("看错了"));
    }

    @Test
    public void readAfterBurnTakesMessages20SecondsAfterTheyShow() throws Exception {
        Peer me = me("13830000601");
        Peer friend = peer("13830000602");
        befriend(me, friend);
        mainScreen();

        // The friend burns what he sends: shown to me, it goes 20 s later.
        MainScreenTest.call("/FriendApi/SetFriendListSetting", new FormBody.Builder().add("type", "3").add("val", "1")
                .add("list_user", "[" + me.id + "]").build(), friend.token);
        ChatActivity chat = openChat(friend.id, 2);
        sendText(friend, me.id, "看完就焚");
        waitFor(() -> chatTexts(chat).contains("看完就焚"));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> chat.messageAdapter.getDataCount() == 0 && LitePal.where("from_user_id = ?", "" + friend.id).count(Message.class) == 0);
        assertEquals(null, chat.findConversation());
        close(chat);

        // I burn what I send: the friend's copy is marked, mine goes 20 s after it is sent.
        MainScreenTest.call("/FriendApi/SetFriendListSetting", new FormBody.Builder().add("type", "3").add("val", "1")
                .add("list_user", "[" + friend.id + "]").build(), me.token);
        ChatActivity again = openChat(friend.id, 2);
        waitFor(() -> again.contact.getIsreaddel());
        typeAndSend(again, "发完就焚");
        assertTrue(receivedBy(friend, m -> "发完就焚".equals(m.getString("content"))).getBooleanValue("isreaddel"));
        waitFor(() -> row(again, 0).getSentStatus() == 3);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> again.messageAdapter.getDataCount() == 0 && LitePal.where("from_user_id = ?", "" + friend.id).count(Message.class) == 0);
        assertEquals(null, again.findConversation());
    }

    @Test
    public void unsentTextStaysAsTheChatsDraft() throws Exception {
        Peer me = me("13830000701");
        Peer friend = peer("13830000702");
        befriend(me, friend);
        MainActivity main = mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());
        typeAndSend(chat, "第一句");
        waitFor(() -> row(chat, 0).getSentStatus() == 3);

        ((EditText) chat.findViewById(R.id.et_content)).setText("还没写完");
        close(chat);
        waitFor(() -> visibleTexts(main.findViewById(R.id.recyclerView)).contains("[草稿]"));
        assertTrue(visibleTexts(main.findViewById(R.id.recyclerView)).contains("还没写完"));

        ChatActivity again = openChat(friend.id, 2);
        assertEquals("还没写完", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void messageToSomeoneWhoDroppedMeUnseenIsRefusedByTheServer() throws Exception {
        Peer me = me("13830000801");
        Peer friend = peer("13830000802");
        befriend(me, friend);
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());
        // No MQTT link: the deletion notice does not reach this device.
        MainScreenTest.call("/FriendApi/Delete", new FormBody.Builder().add("to_user_id", "" + me.id).build(), friend.token);

        typeAndSend(chat, "还在吗");
        waitFor(() -> row(chat, 0).getSentStatus() == 2);
        assertEquals("对方不是你的好友，发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(friend.received.stream().noneMatch(m -> m.getIntValue("message_type") == 2));
    }

    @Test
    public void friendsDeletionNoticeShowsInTheChatWhichThenRefusesToSend() throws Exception {
        Peer me = me("13830001501");
        Peer friend = peer("13830001502");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend() && chat.flPrivate.getVisibility() == View.VISIBLE);

        MainScreenTest.call("/FriendApi/Delete", new FormBody.Builder().add("to_user_id", "" + me.id).build(), friend.token);
        waitFor(() -> chatTexts(chat).contains("你已被对方删除好友") && !chat.contact.isIs_friend());
        assertEquals(View.GONE, chat.flPrivate.getVisibility());

        ((EditText) chat.findViewById(R.id.et_content)).setText("还在吗");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "已不是好友,发送失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, row(chat, 1).getSentStatus());
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertNotEquals(MsgServer.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void copiesOfWhatISentFromAComputerShowAsMine() throws Exception {
        Peer me = me("13830001601");
        Peer friend = peer("13830001602");
        befriend(me, friend);
        mainScreen();
        ChatActivity chat = openChat(friend.id, 2);

        // Copies of what this kind of client (0, the phone) sent are not shown again.
        StubServer.publishToUser(me.id, ownCopy(friend, "手机上发的", 0));
        StubServer.publishToUser(me.id, ownCopy(friend, "电脑上发的", 1));
        waitFor(() -> chatTexts(chat).contains("电脑上发的"));
        assertFalse(chatTexts(chat).contains("手机上发的"));
        assertEquals(me.id, row(chat, 0).getSenderId());
        assertEquals(R.layout.item_text_send, chat.messageAdapter.getLayoutId(chat.messageAdapter.getItemViewType(0)));
    }

    /** The server's copy (message_type 5) of a text I sent the friend from another client. */
    static String ownCopy(Peer friend, String text, int fromClientType) {
        JSONObject m = new JSONObject();
        m.put("guid", java.util.UUID.randomUUID().toString());
        m.put("message_type", 5);
        m.put("type", 0);
        m.put("content", text);
        m.put("title", text);
        m.put("from_user_id", friend.id);
        m.put("from_user_name", friend.name);
        m.put("group_id", 0);
        m.put("from_client_type", fromClientType);
        m.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return m.toJSONString();
    }

    @Test
    public void filesOver100MbAreRefused() throws Exception {
        Peer me = me("13830000901");
        Peer friend = peer("13830000902");
        befriend(me, friend);
        ChatActivity chat = openChat(friend.id, 2);
        waitFor(() -> chat.contact.isIs_friend());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        File archive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.zip");
        for (File f : new File[]{video, archive}) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(100L * 1024 * 1024 + 1);
            }
        }

        // A video the screen checks itself: nothing is sent.
        pickMedia(chat, video);
        assertEquals("文件不能超过100M!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messageAdapter.getDataCount());

        // Any other file goes up and the upload server refuses it (800).
        ShadowToast.reset();
        pickFiles(chat, archive);
        runMsgServer();
        waitFor(() -> row(chat, 0).getSentStatus() == 2);
        assertEquals("文件不能超过100M!", ShadowToast.getTextOfLatestToast());
        assertTrue(friend.received.stream().noneMatch(m -> m.getIntValue("message_type") == 2));
    }
}
