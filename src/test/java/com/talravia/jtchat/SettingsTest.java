package com.talravia.jtchat;

import static com.talravia.jtchat.AccountTest.answer;
import static com.talravia.jtchat.AccountTest.draw;
import static com.talravia.jtchat.AccountTest.loginWith;
import static com.talravia.jtchat.AccountTest.serverAccount;
import static com.talravia.jtchat.AccountTest.setPattern;
import static com.talravia.jtchat.AccountTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talravia.jtchat.activity.AboutActivity;
import com.talravia.jtchat.activity.AppealActivity;
import com.talravia.jtchat.activity.BatchSettingActivity;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.activity.GestureLockSetActivity;
import com.talravia.jtchat.activity.SecuritySettingActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.base.widget.SettingBar;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.dialog.MessageDialog;
import common.util.ApiClient;

/**
 * The settings and security screens and the about, batch-setting and appeal
 * screens, through the screens and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Before
    public void registerPush() {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
    }

    static SettingActivity settings() {
        return start(SettingActivity.class, new Intent());
    }

    /** The security screen, as the settings screen opens it. */
    static SecuritySettingActivity securitySettings() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.sb_account_safe).performClick();
        return start(SecuritySettingActivity.class, nextStarted(settings));
    }

    static String rightText(SettingBar bar) {
        return bar.rightView.getText().toString();
    }

    /** The contents of the feedback the server received last. */
    static String lastFeedback() throws ReflectiveOperationException {
        Class<?> settings = Class.forName("server.UserSettings");
        Field feedback = settings.getDeclaredField("feedback");
        feedback.setAccessible(true);
        synchronized (Class.forName("server.Accounts")) {
            JsonArray all = new Gson().toJsonTree(feedback.get(null)).getAsJsonArray();
            return all.get(all.size() - 1).getAsJsonObject().get("content").getAsString();
        }
    }

    @Test
    public void settingsShowTheBurnDelayAndSetANewOne() {
        LoginTest.smsLogin("13860000010");
        SettingActivity settings = settings();
        SettingBar delay = settings.findViewById(R.id.sb_delete_time);
        assertEquals("20秒", rightText(delay));
        delay.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(1);
        waitFor(() -> "60秒".equals(rightText(delay)));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(60, serverAccount("13860000010").get("delete_time").getAsInt());
    }

    @Test
    public void friendVerificationTurnedOff() {
        LoginTest.smsLogin("13860000011");
        SwitchButton verify = settings().findViewById(R.id.sb_check_friend);
        assertTrue(verify.isChecked());
        verify.performClick();
        waitFor(() -> !UserSession.getCurrentUser().isIs_verify_friend());
        assertFalse(serverAccount("13860000011").get("is_verify_friend").getAsBoolean());
        assertFalse(verify.isChecked());
    }

    @Test
    public void securitySwitchesAreSentAsAWholeSet() {
        LoginTest.smsLogin("13860000012");
        SecuritySettingActivity security = securitySettings();
        security.findViewById(R.id.sb_del).performClick();
        waitFor(() -> UserSession.getCurrentUser().getIsreaddel() == 1);
        security.findViewById(R.id.sb_screenshots).performClick();
        waitFor(() -> UserSession.getCurrentUser().getIsenablescreen() == 1);
        JsonObject held = serverAccount("13860000012");
        assertEquals(1, held.get("isreaddel").getAsInt());
        assertEquals(1, held.get("isenablescreen").getAsInt());
        assertEquals(1, held.get("issheachshow").getAsInt());
        assertEquals(0, held.get("isfilemsgforward").getAsInt());
    }

    @Test
    public void gestureLockTurnedOnInTheSettingsThenOffAgain() throws Exception {
        loginWith("13860000013", "/UserApi/UserSetting", "isreaddel", "1");
        SettingActivity settings = settings();
        SwitchButton lock = settings.findViewById(R.id.sb_gestureUnlock);
        lock.performClick();
        answer(settings, GestureLockSetActivity.class, set -> setPattern(set, "2468"));
        waitFor(() -> UserSession.getCurrentUser().getIsopensspwd() == 1);
        JsonObject held = serverAccount("13860000013");
        assertEquals("2468", held.get("sspwd").getAsString());
        assertEquals(1, held.get("isopensspwd").getAsInt());
        assertEquals(1, held.get("isreaddel").getAsInt());
        assertTrue(lock.isChecked());

        // Turning it off asks for the pattern first.
        lock.performClick();
        answer(settings, GestureLockActivity.class, check -> draw(check.gestureLockView, "2468"));
        waitFor(() -> UserSession.getCurrentUser().getIsopensspwd() == 0);
        held = serverAccount("13860000013");
        assertEquals("", held.get("sspwd").getAsString());
        assertEquals(0, held.get("isopensspwd").getAsInt());
        assertFalse(lock.isChecked());
    }

    @Test
    public void fingerprintUnlockOnlyOnTopOfTheGestureLock() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LoginTest.smsLogin("13860000014");
        SecuritySettingActivity security = securitySettings();
        security.findViewById(R.id.sb_finger).performClick();
        assertEquals("请先设置手势密码！", ShadowToast.getTextOfLatestToast());
        assertFalse(security.mFinger.isChecked());

        security.findViewById(R.id.sb_gestureUnlock).performClick();
        answer(security, GestureLockSetActivity.class, set -> setPattern(set, "0246"));
        waitFor(() -> UserSession.getCurrentUser().getIsopensspwd() == 1);
        security.findViewById(R.id.sb_finger).performClick();
        waitFor(() -> UserSession.getCurrentUser().getIszwsb() == 1);
        assertEquals(1, serverAccount("13860000014").get("iszwsb").getAsInt());
    }

    @Test
    public void clearTheCacheOpenNotificationSettingsAndAskForCancellation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        LoginTest.smsLogin("13860000015");
        SettingActivity settings = settings();
        SettingBar cache = settings.findViewById(R.id.sb_setting_cache);
        assertNotEquals("0B", rightText(cache));
        cache.performClick();
        assertFalse(junk.exists());
        assertEquals("0B", rightText(cache));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_notify).getVisibility());
        settings.findViewById(R.id.btn_open).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(settings).getAction());

        settings.findViewById(R.id.sb_setting_cancellation).performClick();
        shownDialog(settings, MessageDialog.class, "申请通过后，系统将删除账号相关的所有数据，并永久注销安净账号，您确定要申请注销账号吗？")
                .findView(R.id.bt_sure).performClick();
        assertEquals("您的申请我们已经收到，处理完成后会在第一时间通知您！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        LoginTest.smsLogin("13860000016");
        SettingActivity settings = settings();
        settings.findViewById(R.id.sb_setting_about).performClick();
        AboutActivity about = start(AboutActivity.class, nextStarted(settings));
        assertEquals("星聊 V1.0", ((TextView) about.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void batchSettingAppliesTheSwitchesToTheChosenFriends() throws Exception {
        LoginTest.smsLogin("13860000017");
        JSONObject friend = AccountTest.befriend("13860000018");
        AccountTest.syncContacts();
        SecuritySettingActivity security = securitySettings();
        security.findViewById(R.id.list_set).performClick();
        BatchSettingActivity batch = start(BatchSettingActivity.class, nextStarted(security));
        batch.findViewById(R.id.ll_select).performClick();
        answer(batch, SelectorMemberActivity.class, selector -> {
            AccountTest.row(selector.recyclerView, "13860000018").performClick();
            selector.findViewById(R.id.tv_setting_right).performClick();
        });
        assertEquals("已选择1人", rightText(batch.mSelectView));
        batch.findViewById(R.id.sb_del).performClick();
        batch.findViewById(R.id.bt_commit).performClick();
        waitFor(batch::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountTest.serverFriend(friend.getLongValue("id")).getIntValue("isreaddel"));
        assertTrue(LitePal.where("user_id = ?", friend.getString("id")).findFirst(Contact.class).getIsreaddel());
    }

    @Test
    public void appealGoesToTheServiceDesk() throws Exception {
        LoginTest.smsLogin("13860000019");
        AppealActivity appeal = start(AppealActivity.class, new Intent());
        ((EditText) appeal.findViewById(R.id.et_content)).setText("账号被误封");
        appeal.findViewById(R.id.bt_commit).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("申诉：账号被误封", lastFeedback());
    }
}
