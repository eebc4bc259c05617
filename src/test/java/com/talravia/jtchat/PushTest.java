package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.push.SendException;
import com.talravia.jtchat.activity.LauncherActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.receiver.AliPushReceiver;
import com.talravia.jtchat.receiver.MiPushReceiver;
import com.talravia.jtchat.receiver.VivoPushReceiver;
import com.talravia.jtchat.service.HwPushService;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.helper.ChatHelper;
import app.chat.helper.DeviceUtils;
import server.Devices;

/**
 * The vendor push callbacks and the push registration at launch and log-in, entered
 * the way each SDK calls the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The extras an Aliyun notification carries a chat message in. */
    static Map<String, String> aliExtras(String guid, int messageType, long from, String title) {
        Map<String, Object> message = new HashMap<>();
        message.put("guid", guid);
        message.put("message_type", messageType);
        message.put("from_user_id", from);
        message.put("senderId", from);
        message.put("from_user_name", "小吴");
        message.put("title", title);
        message.put("content", title);
        message.put("create_time", "2026-12-14 10:00:00");
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", JSON.toJSONString(message));
        return extras;
    }

    static Intent nextStartedByApp() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The "com.talravia.jtchat.action" broadcasts the HMS service sent, as method:msg. */
    static List<String> hmsBroadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.talravia.jtchat.action".equals(intent.getAction())) {
                sent.add(intent.getStringExtra("method") + ":" + intent.getStringExtra("msg"));
            }
        }
        return sent;
    }

    @Test
    public void aliNotificationStoresTheChatMessageAndItsClickOpensTheApp() {
        AliPushReceiver receiver = new AliPushReceiver();
        receiver.onNotification(app(), "小吴", "在吗", aliExtras("ali-1", 2, 7701, "在吗"));

        Message stored = LitePal.where("guid = ?", "ali-1").findFirst(Message.class);
        assertEquals(3, stored.getSentStatus());
        assertEquals("在吗", LitePal.where("target = 7701 and message_type = 2").findFirst(Conversation.class).getTitle());

        receiver.onNotificationClickedWithNoAction(app(), "小吴", "在吗", "{}");
        Intent main = nextStartedByApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aliNotificationKeepsOneRowPerGuidDropsOtherTypesAndFeedsTheOpenChat() {
        List<Message> live = new ArrayList<>();
        MyApplication.appHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                live.add((Message) intent.getSerializableExtra("MSG"));
            }
        }, new IntentFilter("RECEIVER_NEW_MESSAGE"));
        AliPushReceiver receiver = new AliPushReceiver();
        ChatHelper.getInstance().currentTarget = 7702;
        try {
            receiver.onNotification(app(), "小吴", "一", aliExtras("ali-2", 2, 7702, "一"));
            receiver.onNotification(app(), "小吴", "一", aliExtras("ali-2", 2, 7702, "一"));
            receiver.onNotification(app(), "系统", "任务", aliExtras("ali-3", 4, 7702, "任务"));
            Map<String, String> broken = new HashMap<>();
            broken.put("msg", "{not json");
            receiver.onNotification(app(), "小吴", "?", broken);
            receiver.onNotification(app(), "小吴", "?", null);
        } finally {
            ChatHelper.getInstance().currentTarget = 0;
        }
        assertEquals(1, LitePal.where("guid = ?", "ali-2").count(Message.class));
        assertNull(LitePal.where("guid = ?", "ali-3").findFirst(Message.class));
        waitFor(() -> live.size() == 2);
        assertEquals("ali-2", live.get(0).getGuid());
    }

    @Test
    public void miPushClickOpensTheAppAndCommandResultsKeepOnlySuccesses() {
        MiPushReceiver receiver = new MiPushReceiver();
        MiPushMessage message = new MiPushMessage();
        message.setContent("hello");
        receiver.onNotificationMessageClicked(app(), message);
        assertEquals(MainActivity.class.getName(), nextStartedByApp().getComponent().getClassName());

        receiver.onCommandResult(app(), command("set-alias", 0, "u1385"));
        receiver.onCommandResult(app(), command("set-account", 70022003, "acct"));
        receiver.onCommandResult(app(), command("accept-time", 0, "08:00", "22:00"));
        receiver.onCommandResult(app(), command("subscribe-topic", 0));
        assertEquals("u1385", receiver.mAlias);
        assertNull(receiver.mAccount);
        assertEquals(Arrays.asList("08:00", "22:00"), Arrays.asList(receiver.mStartTime, receiver.mEndTime));
        assertNull(receiver.mTopic);
    }

    static MiPushCommandMessage command(String name, long resultCode, String... arguments) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(name);
        message.setResultCode(resultCode);
        message.setReason(resultCode == 0 ? "" : "refused");
        message.setCommandArguments(arguments.length == 0 ? Collections.emptyList() : Arrays.asList(arguments));
        return message;
    }

    @Test
    public void vivoNotificationClickOpensTheApp() {
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(5);
        message.setSkipContent("{}");
        new VivoPushReceiver().onNotificationMessageClicked(app(), message);
        Intent main = nextStartedByApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void huaweiTokenGoesToTheServerAndEventsAreRebroadcast() {
        LoginTest.smsLogin("13850000001");
        HwPushService service = Robolectric.buildService(HwPushService.class).create().get();
        service.onNewToken("");
        service.onNewToken("hms-token-1");
        waitFor(() -> hmsBroadcasts().stream().anyMatch(b -> b.startsWith("onTokenUploaded:")));
        assertEquals("hms-token-1", Devices.pushToken("13850000001"));
        assertTrue(hmsBroadcasts().toString(), hmsBroadcasts().get(0).contains("\"code\":200"));

        service.onMessageSent("m1");
        service.onSendError("m2", new SendException(907122045, "too big"));
        List<String> sent = hmsBroadcasts();
        assertEquals("onMessageSent:onMessageSent called, Message id:m1", sent.get(1));
        assertEquals("onSendError:onSendError called, message id:m2, ErrCode:907122045, description:too big", sent.get(2));
    }

    @Test
    public void thePushIdTheLauncherRegistersIsWhatLogInGivesTheServer() {
        start(LauncherActivity.class, new Intent());
        String pushId = DeviceUtils.getDeviceClientId(app());
        assertNotNull(pushId);
        LoginTest.smsLogin("13850000002");
        assertEquals(pushId, UserSession.getCurrentUser().getDevice_client_id());
    }
}
