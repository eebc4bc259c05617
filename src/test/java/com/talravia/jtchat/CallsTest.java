package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.voip.CallSingleActivity;
import com.talravia.webrtc.SkyEngineKit;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.call.p2p.P2PManager;
import app.call2.CallManager;
import app.call2.MqttCallManager;
import app.chat.helper.ChatHelper;
import app.rtc.base.ContextInitializer;
import common.util.ApiClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

/**
 * The call engine's one-to-one calls between the logged-in user and friends whose clients
 * are the test (their call events to the stand-in server, their MQTT topics): incoming and
 * outgoing, answered, busy, cancelled, unanswered, hung up; a phone call ending one; and the
 * rules: a non-friend (201), an invite whose room is gone, a busy callee.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTestSupport {

    /** Another user's client: its session on the server and the call events on its MQTT topic. */
    static final class Peer {
        final long id;
        final String token;
        final List<JSONObject> inbox = new CopyOnWriteArrayList<>();
        org.eclipse.paho.client.mqttv3.MqttClient mqtt;

        Peer(long id, String token) {
            this.id = id;
            this.token = token;
        }

        String id() {
            return String.valueOf(id);
        }

        /** The data of the next event of that name sent to this user, once it arrives. */
        JSONObject await(String eventName) {
            return await(eventName, false);
        }

        /** As await; ticking runs the main looper's clock on meanwhile. */
        JSONObject await(String eventName, boolean ticking) {
            JSONObject[] found = new JSONObject[1];
            BooleanSupplier arrived = () -> {
                for (JSONObject e : inbox) {
                    if (eventName.equals(e.getString("eventName"))) {
                        inbox.remove(e);
                        found[0] = e.getJSONObject("data");
                        return true;
                    }
                }
                return false;
            };
            if (ticking) {
                waitTicking(arrived);
            } else {
                waitFor(arrived);
            }
            return found[0];
        }

        /** Sends a call event as this user's client would. */
        void send(String eventName, String data) throws Exception {
            Request request = new Request.Builder().url("http://127.0.0.1:" + StubServer.CHAT_PORT + "/ChatApi/ChatCall")
                    .header("token", token).post(new FormBody.Builder().add("eventName", eventName).add("data", data)
                            .add("isDev", "0").build()).build();
            new OkHttpClient().newCall(request).execute().close();
        }

        void close() throws Exception {
            mqtt.disconnect();
            mqtt.close();
        }
    }

    static final List<Peer> peers = new CopyOnWriteArrayList<>();
    /** The main screen the last log-in opened. */
    static MainActivity main;

    @Before
    public void freshCallEngines() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // As at a process start: the launcher's push registration, no call engine yet, and the
        // P2P manager made for this application.
        ApiClient.initPush(app);
        // The ring tones play: as long sounds, so a looping one never wraps within a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
        SkyEngineKit.avEngineKit = null;
        ContextInitializer.initialized = false;
        P2PManager.instance = null;
        P2PManager.init(app);
    }

    /** The peers go offline; the MQTT dispatcher is made anew in its usual mode. */
    @After
    public void closePeers() throws Exception {
        for (Peer peer : peers) {
            peer.close();
        }
        peers.clear();
        ChatHelper.getInstance().loggingOut = false;
        CallManager.InstanceHolder.instance.sessionCallback = new MqttCallManager(CallManager.InstanceHolder.instance);
    }

    /** A user logged in by another client (one-tap log-in), listening on its MQTT topic. */
    static Peer peer(String mobile) throws Exception {
        JSONObject data = JSON.parseObject(MainScreenTest.call("/UserApi/OneClickLogin", new FormBody.Builder()
                .add("mobile", mobile).add("device_client_id", "peer-" + mobile).build(), "")).getJSONObject("data");
        Peer peer = new Peer(data.getLongValue("id"), data.getString("token"));
        peer.mqtt = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:1883", "peer-" + mobile, new MemoryPersistence());
        listen(peer.mqtt, peer.id, (topic, message) ->
                peer.inbox.add(JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8))));
        peers.add(peer);
        return peer;
    }

    /**
     * Logs this device in as me, makes each peer my friend through the friend endpoints (its
     * request, my consent) and opens the main screen, which syncs the contacts and opens the MQTT
     * link.
     */
    static List<Peer> loggedInWithFriends(String me, String... friends) throws Exception {
        LoginTest.smsLogin(me);
        String myId = String.valueOf(UserSession.getCurrentUser().getId());
        List<Peer> made = new ArrayList<>();
        for (String mobile : friends) {
            Peer peer = peer(mobile);
            MainScreenTest.call("/FriendApi/AddFriend", new FormBody.Builder().add("to_user_id", myId).build(), peer.token);
            MainScreenTest.call("/FriendApi/DealWithFriendRequest", new FormBody.Builder().add("to_user_id", peer.id())
                    .add("is_agree", "1").build(), UserSession.getCurrentUser().getToken());
            made.add(peer);
        }
        openMainScreen();
        return made;
    }

    static Peer loggedInWithFriend(String me, String friend) throws Exception {
        return loggedInWithFriends(me, friend).get(0);
    }

    /** The main screen, once its MQTT link is up (the friends are synced as contacts before). */
    static MainActivity openMainScreen() throws Exception {
        main = start(MainActivity.class, new Intent().putExtra("IsLoginIn", true));
        waitForMqttLink();
        return main;
    }

    static String myId() {
        return String.valueOf(UserSession.getCurrentUser().getId());
    }

    /** Runs the main looper's clock on by the given time. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits while the main looper's clock runs on, for what the app posts with a delay. */
    static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The names of the screens started since the last look. */
    static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return names;
    }

    /** The call screen placing a call to the peer, as the chat screen opens it. */
    static CallSingleActivity callScreen(Peer peer, boolean audioOnly) {
        return start(CallSingleActivity.class, CallSingleActivity.intent(RuntimeEnvironment.getApplication(), peer.id(), true, audioOnly));
    }

    /** A JSON object text of the keys and values, in that order. */
    static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o.toJSONString();
    }

    /** The call screen the app opened, set up. */
    static CallSingleActivity openedCallScreen() {
        Intent[] next = new Intent[1];
        waitTicking(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(CallSingleActivity.class.getName()));
        return Robolectric.buildActivity(CallSingleActivity.class, next[0]).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The call log entries with that peer, oldest first. */
    static List<Message> callLog(Peer peer) {
        return LitePal.where("(senderId = ? or targetId = ?) and (type = 8 or type = 9)", peer.id(), peer.id())
                .order("id").find(Message.class);
    }

    /** The room of an invite from the peer: made by the peer, the invite sent to me. */
    static String inviteMe(Peer peer, boolean audioOnly) throws Exception {
        String room = "room-" + System.nanoTime();
        peer.send("__create", json("room", room, "roomSize", 2, "userID", peer.id()));
        peer.send("__invite", json("room", room, "audioOnly", audioOnly, "inviteID", peer.id(), "userList", myId()));
        return room;
    }

    /** The SDP a peer's engine sends: one audio track. */
    static final String ANSWER_SDP = "v=0\r\na=msid-semantic: WMS peer\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n";

    @Test
    public void incomingCallRingsIsAnsweredConnectsAndIsHungUpByTheFriend() throws Exception {
        Peer friend = loggedInWithFriend("13840000001", "13840000002");
        String me = myId();
        String room = inviteMe(friend, true);
        CallSingleActivity screen = openedCallScreen();
        assertEquals("邀请你进行语音通话", text(screen, R.id.tv_state));
        assertEquals(me, friend.await("__ring").getString("fromID"));

        screen.findViewById(R.id.tv_answer_agree).performClick();
        assertEquals("连接中", text(screen, R.id.tv_state));
        assertEquals(me, friend.await("__new_peer").getString("userID"));
        assertEquals(me, friend.await("__offer").getString("fromID"));
        friend.send("__answer", json("sdp", ANSWER_SDP, "fromID", friend.id(), "userID", me));
        waitFor(() -> "通话中".equals(text(screen, R.id.tv_state)));
        idleFor(5500);
        assertEquals("00:05", text(screen, R.id.tv_call_time));

        friend.send("__leave", json("room", room, "fromID", friend.id(), "userID", me));
        waitFor(() -> "对方已挂断".equals(text(screen, R.id.tv_tip)));
        Message log = callLog(friend).get(0);
        assertEquals("通话时长 00:05", log.getContent());
        assertEquals(8, log.getType());
        assertEquals(friend.id, log.getSenderId());
        idleFor(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void outgoingCallInvitesTheFriendShowsTheRingBackAndTheBusyReply() throws Exception {
        Peer friend = loggedInWithFriend("13840000003", "13840000004");
        CallSingleActivity screen = callScreen(friend, true);
        assertEquals("呼叫中...", text(screen, R.id.tv_state));
        JSONObject invite = friend.await("__invite");
        assertEquals(myId(), invite.getString("inviteID"));
        assertEquals(friend.id(), invite.getString("userList"));
        assertTrue(invite.getBooleanValue("audioOnly"));

        friend.send("__ring", json("fromID", friend.id(), "toID", myId()));
        waitTicking(() -> "对方已响铃，等待接听...".equals(text(screen, R.id.tv_state)));
        friend.send("__reject", json("toID", myId(), "fromID", friend.id(), "refuseType", "1", "audioOnly", 1));
        waitFor(() -> "对方忙线中".equals(text(screen, R.id.tv_tip)));
        Message log = callLog(friend).get(0);
        assertEquals("对方忙线中", log.getContent());
        assertEquals(UserSession.getCurrentUser().getId(), log.getSenderId());
    }

    @Test
    public void outgoingCallAnsweredByTheFriendOutlastsTheRingLimitAndIsHungUpHere() throws Exception {
        Peer friend = loggedInWithFriend("13840000018", "13840000019");
        CallSingleActivity screen = callScreen(friend, true);
        String room = friend.await("__invite").getString("room");
        friend.send("__join", json("room", room, "userID", friend.id()));
        assertEquals(myId(), friend.await("__peers").getString("connections"));
        friend.send("__offer", json("sdp", ANSWER_SDP, "userID", myId(), "fromID", friend.id()));
        assertEquals(myId(), friend.await("__answer").getString("fromID"));
        waitFor(() -> "通话中".equals(text(screen, R.id.tv_state)));
        idleFor(2500);
        assertEquals("00:02", text(screen, R.id.tv_call_time));
        idleFor(58000);
        assertEquals("通话中", text(screen, R.id.tv_state));

        screen.findViewById(R.id.tv_call_end).performClick();
        JSONObject leave = friend.await("__leave");
        assertEquals(myId(), leave.getString("fromID"));
        Message log = callLog(friend).get(0);
        assertEquals("通话时长 01:00", log.getContent());
        assertEquals(UserSession.getCurrentUser().getId(), log.getSenderId());
    }

    @Test
    public void unansweredOutgoingCallIsCancelledAfterAMinute() throws Exception {
        Peer friend = loggedInWithFriend("13840000005", "13840000006");
        CallSingleActivity screen = callScreen(friend, false);
        String room = friend.await("__invite").getString("room");
        idleFor(59000);
        assertEquals("呼叫中...", text(screen, R.id.tv_state));
        idleFor(1000);
        JSONObject cancel = friend.await("__cancel");
        assertEquals(room, cancel.getString("room"));
        assertEquals(friend.id(), cancel.getString("userList"));
        assertEquals("通话已结束", text(screen, R.id.tv_tip));
        Message log = callLog(friend).get(0);
        assertEquals("已取消", log.getContent());
        assertEquals(9, log.getType());
    }

    @Test
    public void callToSomeoneNoLongerAFriendEndsOnTheServersRefusal() throws Exception {
        LoginTest.smsLogin("13840000007");
        Peer stranger = peer("13840000008");
        openMainScreen();
        CallSingleActivity screen = callScreen(stranger, true);
        waitFor(() -> "已不是好友".equals(text(screen, R.id.tv_tip)));
        assertTrue(stranger.inbox.isEmpty());
        idleFor(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void invitesCancelledBeforeRingingOrWithTheirRoomGoneRingNothingAndAreLogged() throws Exception {
        Peer friend = loggedInWithFriend("13840000009", "13840000010");
        String room = inviteMe(friend, true);
        friend.send("__cancel", json("inviteID", friend.id(), "userList", myId(), "room", room));
        // The cancel reaches the dispatcher within the second it holds an invite back.
        waitFor(() -> {
            java.util.Map invite = CallManager.InstanceHolder.instance.sessionCallback.pendingInvites.get(room);
            return invite != null && Boolean.TRUE.equals(invite.get("isCancel"));
        });
        waitTicking(() -> callLog(friend).size() == 1);
        assertEquals("对方已取消", callLog(friend).get(0).getContent());

        // An invite whose room has closed by the time it is checked (delivered late).
        friend.send("__invite", json("room", "closed-room", "audioOnly", true, "inviteID", friend.id(), "userList", myId()));
        waitTicking(() -> callLog(friend).size() == 2);
        assertEquals("未接听", callLog(friend).get(1).getContent());
        assertEquals(friend.id, callLog(friend).get(1).getSenderId());
        assertFalse(startedScreens().contains("CallSingleActivity"));
        assertTrue(friend.inbox.stream().noneMatch(e -> "__ring".equals(e.getString("eventName"))));
    }

    @Test
    public void callerCancellingWhileTheCallRingsEndsTheCallScreen() throws Exception {
        Peer friend = loggedInWithFriend("13840000016", "13840000017");
        String room = inviteMe(friend, false);
        CallSingleActivity screen = openedCallScreen();
        assertEquals("邀请你进行视频通话", text(screen, R.id.tv_state));
        friend.send("__cancel", json("inviteID", friend.id(), "userList", myId(), "room", room));
        waitFor(() -> "对方已取消".equals(text(screen, R.id.tv_tip)));
        Message log = callLog(friend).get(0);
        assertEquals("对方已取消", log.getContent());
        assertEquals(9, log.getType());
        idleFor(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void busyCalleeRefusesASecondInviteAsBusyAndKeepsItsCall() throws Exception {
        List<Peer> friends = loggedInWithFriends("13840000011", "13840000012", "13840000013");
        CallSingleActivity screen = callScreen(friends.get(0), true);
        friends.get(0).await("__invite");
        inviteMe(friends.get(1), false);
        JSONObject reject = friends.get(1).await("__reject", true);
        assertEquals(myId(), reject.getString("fromID"));
        assertEquals("1", reject.getString("refuseType"));
        waitFor(() -> callLog(friends.get(1)).size() == 1);
        assertEquals("忙线未接听", callLog(friends.get(1)).get(0).getContent());
        assertEquals("呼叫中...", text(screen, R.id.tv_state));
    }

    @Test
    public void phoneCallRingingEndsARingingAppCallWithARefusal() throws Exception {
        Peer friend = loggedInWithFriend("13840000014", "13840000015");
        inviteMe(friend, true);
        CallSingleActivity screen = openedCallScreen();
        friend.await("__ring");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        JSONObject reject = friend.await("__reject");
        assertEquals(myId(), reject.getString("fromID"));
        assertEquals("0", reject.getString("refuseType"));
        assertEquals("通话已结束", text(screen, R.id.tv_tip));
        assertEquals("已拒绝", callLog(friend).get(0).getContent());
    }
}
