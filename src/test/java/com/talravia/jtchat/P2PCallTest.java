package com.talravia.jtchat;

import static com.talravia.jtchat.CallsTest.callLog;
import static com.talravia.jtchat.CallsTest.idleFor;
import static com.talravia.jtchat.CallsTest.json;
import static com.talravia.jtchat.CallsTest.myId;
import static com.talravia.jtchat.CallsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.owt.P2PCallActivity;
import com.talravia.jtchat.owt.P2PFloatWindowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.p2p.P2PManager;
import app.call2.CallManager;
import app.call2.MqttCallManager;
import app.chat.helper.ChatHelper;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The peer-to-peer calls: invite and cancel go over the chat server and MQTT, the rest
 * over the call signalling server, where the friend's app is the test (its token, room,
 * messages and stream); then the ends of a call ringing out: the minute's limit, a phone call
 * and a busy friend.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PCallTest extends AppTestSupport {

    /** The friend's app on the call signalling server (its token and room), joined as its user id. */
    static final class Signal {
        static final OkHttpClient http = new OkHttpClient.Builder().readTimeout(Duration.ofSeconds(30)).build();
        final String id;
        final List<JSONObject> events = new CopyOnWriteArrayList<>();
        final List<JSONObject> participants = new CopyOnWriteArrayList<>();

        Signal(String id) {
            this.id = id;
        }

        static String post(String path, RequestBody body) throws Exception {
            return http.newCall(new Request.Builder().url("http://127.0.0.1:3001" + path).post(body).build()).execute().body().string();
        }

        static Signal join(String userId) throws Exception {
            String token = post("/createToken/", RequestBody.create(json("role", "presenter", "username", userId, "room", ""),
                    MediaType.get("application/json")));
            JSONObject data = JSON.parseObject(post("/join", new FormBody.Builder().add("token", token).build())).getJSONObject("data");
            Signal signal = new Signal(data.getString("id"));
            signal.participants.addAll(data.getJSONArray("participants").toJavaList(JSONObject.class));
            Thread poller = new Thread(() -> {
                try {
                    while (true) {
                        JSONObject reply = JSON.parseObject(http.newCall(new Request.Builder()
                                .url("http://127.0.0.1:3001/poll?id=" + signal.id).build()).execute().body().string());
                        if (reply.getIntValue("code") != 200) {
                            return;
                        }
                        for (JSONObject e : reply.getJSONArray("data").toJavaList(JSONObject.class)) {
                            if ("joined".equals(e.getString("type"))) {
                                signal.participants.add(e.getJSONObject("data"));
                            }
                            signal.events.add(e);
                        }
                    }
                } catch (Exception e) {
                    // the server stopped
                }
            });
            poller.setDaemon(true);
            poller.start();
            signals.add(signal);
            return signal;
        }

        /** The participant id of the user's app, once it has joined. */
        String participant(String userId) {
            String[] id = new String[1];
            CallsTest.waitTicking(() -> {
                for (JSONObject p : participants) {
                    if (userId.equals(p.getString("user"))) {
                        id[0] = p.getString("id");
                    }
                }
                return id[0] != null;
            });
            return id[0];
        }

        void send(String to, String message) throws Exception {
            post("/send", new FormBody.Builder().add("id", id).add("to", to).add("message", message).build());
        }

        /** Waits for an event of that type (and text message, for "text"). */
        JSONObject await(String type, String message) {
            JSONObject[] found = new JSONObject[1];
            AppTestSupport.waitFor(() -> {
                for (JSONObject e : events) {
                    if (type.equals(e.getString("type")) && (message == null || message.equals(e.getString("message")))) {
                        found[0] = e;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** Publishes the friend's stream (its offer), as its app does once the call is accepted. */
        void publish() throws Exception {
            post("/publish", new FormBody.Builder().add("id", id).add("sdp", CallsTest.ANSWER_SDP).build());
        }

        void leave() throws Exception {
            post("/leave", new FormBody.Builder().add("id", id).build());
        }
    }

    static final List<Signal> signals = new CopyOnWriteArrayList<>();

    /** The call engines' set-up and the peers' clean-up are those of CallsTest. */
    final CallsTest engines = new CallsTest();

    @Before
    public void freshCallEngines() {
        engines.freshCallEngines();
    }

    @After
    public void leave() throws Exception {
        for (Signal signal : signals) {
            signal.leave();
        }
        signals.clear();
        engines.closePeers();
    }

    /** The P2P call screen the app started, set up. */
    static ActivityController<P2PCallActivity> openedCallScreen() {
        Intent[] next = new Intent[1];
        CallsTest.waitTicking(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(P2PCallActivity.class.getName()));
        return Robolectric.buildActivity(P2PCallActivity.class, next[0]).setup();
    }

    /**
     * A voice call from me to the friend, as a chat screen places it: ringing out once the invite
     * has reached the friend's MQTT topic.
     */
    static ActivityController<P2PCallActivity> callFriend(MainActivity from, CallsTest.Peer friend) {
        P2PCallActivity.startCall(from, true, friend.id());
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<P2PCallActivity> screen = Robolectric.buildActivity(P2PCallActivity.class, next).setup();
        JSONObject invite = friend.await("__p2p_invite", true);
        assertEquals(myId(), invite.getString("senderId"));
        assertEquals(friend.id(), invite.getString("targetId"));
        assertEquals("呼叫中...", text(screen.get(), R.id.tv_state));
        return screen;
    }

    @Test
    public void outgoingCallInvitesTheFriendAndShowsItsRefusal() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000101", "13840000102");
        Signal friendApp = Signal.join(friend.id());
        P2PCallActivity screen = callFriend(CallsTest.main, friend).get();
        friendApp.send(friendApp.participant(myId()), "chat-denied");
        CallsTest.waitTicking(() -> "对方拒绝了您的邀请".equals(text(screen, R.id.tv_tip)));
        Message log = callLog(friend).get(0);
        assertEquals("对方已拒绝", log.getContent());
        assertEquals(8, log.getType());
        assertEquals(Long.parseLong(myId()), log.getSenderId());
    }

    @Test
    public void incomingInviteRingsTheCallScreenAndIsAccepted() throws Exception {
        // The P2P stack takes incoming invites when the MQTT dispatcher runs in its mode
        // (ChatHelper.loggingOut, which no code sets): the dispatcher is made in that mode.
        ChatHelper.getInstance().loggingOut = true;
        CallManager.InstanceHolder.instance.sessionCallback = new MqttCallManager(CallManager.InstanceHolder.instance);
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000103", "13840000104");
        Signal friendApp = Signal.join(friend.id());
        String room = "p2p-" + System.nanoTime();
        friend.send("__create", json("room", room, "roomSize", 2, "userID", friend.id()));
        friend.send("__p2p_invite", json("room", room, "audioOnly", true, "senderId", friend.id(), "targetId", myId()));

        P2PCallActivity screen = openedCallScreen().get();
        waitFor(() -> (friend.id() + "邀请你进行语音通话").equals(text(screen, R.id.tv_state)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_answer_agree).getVisibility());
        screen.findViewById(R.id.tv_answer_agree).performClick();
        friendApp.await("text", "chat-accepted");
        assertEquals("连接中", text(screen, R.id.tv_tip));
        idleFor(3000);
        assertEquals("开始通话", text(screen, R.id.tv_tip));
    }

    @Test
    public void connectedCallMutesTurnsTheSpeakerOnCountsTheTimeAndHangsUp() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000105", "13840000106");
        Signal friendApp = Signal.join(friend.id());
        P2PCallActivity screen = callFriend(CallsTest.main, friend).get();
        friendApp.send(friendApp.participant(myId()), "chat-accepted");
        friendApp.await("stream", null);
        friendApp.publish();
        // Connected from here: both streams are on (the clock stands still until idleFor).
        waitFor(() -> P2PManager.instance.callInfo.getBaseStartTime() != 0);
        idleFor(3000);
        assertEquals("开始通话", text(screen, R.id.tv_tip));

        screen.findViewById(R.id.tv_switch_left).performClick();
        waitFor(() -> !P2PManager.instance.signaler.isAudioActive());
        idleFor(200);
        assertTrue(screen.findViewById(R.id.tv_switch_left).isSelected());
        screen.findViewById(R.id.tv_switch_right).performClick();
        idleFor(200);
        assertTrue(screen.findViewById(R.id.tv_switch_right).isSelected());
        idleFor(7100);
        assertEquals("00:10", text(screen, R.id.tv_call_time));

        screen.findViewById(R.id.tv_call_end).performClick();
        assertEquals("已挂断", text(screen, R.id.tv_tip));
        friendApp.await("stream-ended", null);
        assertEquals("通话已结束00:10", callLog(friend).get(0).getContent());
    }

    @Test
    public void callOfAnHourOrMoreIsLoggedWithItsHours() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000113", "13840000114");
        Signal friendApp = Signal.join(friend.id());
        P2PCallActivity screen = callFriend(CallsTest.main, friend).get();
        friendApp.send(friendApp.participant(myId()), "chat-accepted");
        friendApp.await("stream", null);
        friendApp.publish();
        waitFor(() -> P2PManager.instance.callInfo.getBaseStartTime() != 0);
        idleFor(3_610_500);
        screen.findViewById(R.id.tv_call_end).performClick();
        friendApp.await("stream-ended", null);
        assertEquals("通话已结束01:00:10", callLog(friend).get(0).getContent());
    }

    @Test
    public void ringingCallGoesToTheFloatingWindowAndATapBringsItBack() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000107", "13840000108");
        Signal friendApp = Signal.join(friend.id());
        ActivityController<P2PCallActivity> screen = callFriend(CallsTest.main, friend);
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().findViewById(R.id.tv_to_background).performClick();
        screen.pause().stop();
        Intent started = shadowOf(screen.get()).getNextStartedService();
        P2PFloatWindowServer window = Robolectric.buildService(P2PFloatWindowServer.class, started).create().startCommand(0, 1).get();
        assertEquals(View.VISIBLE, window.voiceLayout.getVisibility());
        assertEquals("", window.voiceTimeText.getText().toString());

        friendApp.send(friendApp.participant(myId()), "chat-accepted");
        waitFor(() -> "连接中".equals(window.voiceTimeText.getText().toString()));
        long now = android.os.SystemClock.uptimeMillis();
        window.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(P2PCallActivity.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(window).isStoppedBySelf());
    }

    @Test
    public void connectedCallGoesToTheFloatingWindowWithItsTimeRunning() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000115", "13840000116");
        Signal friendApp = Signal.join(friend.id());
        ActivityController<P2PCallActivity> screen = callFriend(CallsTest.main, friend);
        friendApp.send(friendApp.participant(myId()), "chat-accepted");
        friendApp.await("stream", null);
        friendApp.publish();
        waitFor(() -> P2PManager.instance.callInfo.getBaseStartTime() != 0);
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().findViewById(R.id.tv_to_background).performClick();
        screen.pause().stop();
        Intent started = shadowOf(screen.get()).getNextStartedService();
        P2PFloatWindowServer window = Robolectric.buildService(P2PFloatWindowServer.class, started).create().startCommand(0, 1).get();
        assertEquals("连接中", window.voiceTimeText.getText().toString());
        idleFor(3100);
        assertTrue(window.voiceTimeText.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void callsRingingOutEndAfterAMinuteOnAPhoneCallOrOnABusyFriend() throws Exception {
        CallsTest.Peer friend = CallsTest.loggedInWithFriend("13840000109", "13840000110");
        Signal friendApp = Signal.join(friend.id());
        callFriend(CallsTest.main, friend);
        idleFor(60000);
        assertEquals(friend.id(), friend.await("__p2p_cancel").getString("targetId"));
        assertEquals("已取消", callLog(friend).get(0).getContent());

        callFriend(CallsTest.main, friend);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        friend.await("__p2p_cancel", true);
        assertEquals(2, callLog(friend).size());

        callFriend(CallsTest.main, friend);
        friendApp.send(friendApp.participant(myId()), "chat-busy");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("对方忙，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("对方忙线中", callLog(friend).get(2).getContent());
    }
}
