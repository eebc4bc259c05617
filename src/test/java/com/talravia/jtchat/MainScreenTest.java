package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.base.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import app.call2.CallManager;
import common.util.ApiClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

/**
 * The main screen's start, the "logged in on another device" notice and the re-login
 * on a stale token, for the requests of a Handler or an ApiCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * A request of the test's own, as another device or client would send it.
     */
    static String call(String path, FormBody body, String token) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + StubServer.API_PORT + path)
                .header("token", token).post(body).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    static MainActivity loggedInMainScreen(String mobile) {
        LoginTest.smsLogin(mobile);
        return start(MainActivity.class, new Intent().putExtra("IsLoginIn", true));
    }

    @Test
    public void mainScreenSyncsTimeOffersTheUpdateAndOpensTheMqttLink() {
        StubServer.setLatestVersion(2, "2.0", false, "修复问题");
        try {
            UserSession.appStartWallTime = 0;
            MainActivity main = loggedInMainScreen("13800000011");
            // The first-launch notices are dialogs too: the update's is the one that names the version.
            waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.getView() != null && visibleTexts(f.getView()).contains("V2.0")));
            // The server's time, in whole seconds.
            assertTrue(UserSession.appStartWallTime > 0 && UserSession.appStartWallTime % 1000 == 0);
            waitFor(() -> CallManager.InstanceHolder.instance.mqttClient != null);
            assertTrue(UserSession.getImInfo().getList_topic().contains("ajchat/p2p/umqtt_" + UserSession.getCurrentUser().getId()));
        } finally {
            StubServer.setLatestVersion(1, "1.0", false, "");
        }
    }

    @Test
    public void loginOnAnotherDeviceSendsThisOneBackToLogin() throws Exception {
        loggedInMainScreen("13800000012");
        waitForMqttLink();
        call("/UserApi/OneClickLogin", new FormBody.Builder().add("mobile", "13800000012").add("platform", "0")
                .add("device_system_name", "14").add("device_name", "other").add("version", "1.0")
                .add("device_client_id", "another-device").build(), "");
        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && login[0].getComponent().getClassName().equals(UserLoginActivity.class.getName()));
        assertEquals(100, ((com.talravia.jtchat.bean.Message) login[0].getSerializableExtra("message")).getType());
        assertEquals("", UserSession.getCurrentUser().getToken());
    }

    @Test
    public void staleTokenLogsInAgainAndRepeatsTheRequest() throws Exception {
        LoginTest.smsLogin("13800000013");
        String oldToken = UserSession.getCurrentUser().getToken();
        call("/UserApi/LoginOut", new FormBody.Builder().build(), oldToken);
        String[] reply = new String[1];
        TreeMap<String, String> params = new TreeMap<>();
        params.put("os_type", "0");
        ApiClient.post("/AppApi/GetUpdateInfo", params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = msg.what + ":" + msg.obj;
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].startsWith("1:"));
        assertEquals(200, JSON.parseObject(reply[0].substring(2)).getIntValue("code"));
        assertNotEquals(oldToken, UserSession.getCurrentUser().getToken());
    }

    @Test
    public void requestsInFlightAsAnotherDeviceLogsInKeepTheServersNewToken() throws Exception {
        LoginTest.smsLogin("13800000014");
        AccountTest.otherUser("13800000014");
        SwitchButton verify = start(SettingActivity.class, new Intent()).findViewById(R.id.sb_check_friend);
        int[] replies = new int[1];
        for (int i = 0; i < 3; i++) {
            ApiClient.post("/AppApi/GetUpdateInfo", new TreeMap<String, String>(), new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    replies[0] += msg.what == 1 && msg.obj.toString().contains("\"code\":200") ? 1 : 0;
                }
            });
        }
        verify.performClick();
        waitFor(() -> replies[0] == 3 && !UserSession.getCurrentUser().isIs_verify_friend());
        assertFalse(AccountTest.serverAccount("13800000014").get("is_verify_friend").getAsBoolean());
        assertEquals(AccountTest.serverAccount("13800000014").get("token").getAsString(), UserSession.getCurrentUser().getToken());
    }
}
