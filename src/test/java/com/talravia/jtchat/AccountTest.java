package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.activity.GestureLockSetActivity;
import com.talravia.jtchat.activity.PasswordForgetActivity;
import com.talravia.jtchat.activity.PasswordResetActivity;
import com.talravia.jtchat.activity.PasswordSetActivity;
import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.activity.UserRegisterActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.helper.PasswordEncoder;
import com.talravia.jtchat.widget.gesturelock.GestureLockViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.ui.ConfigurableDialogFragment;
import common.util.ApiClient;
import okhttp3.FormBody;
import server.StubServer;

/**
 * Registering, resetting a forgotten password, the first-login profile, logging out and the
 * gesture lockout, through the screens and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /**
     * The launcher registers with the push service before any log-in (the device id goes with
     * every log-in request).
     */
    @Before
    public void registerPush() {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
    }

    // ---- helpers shared by the account, settings and privacy-space tests ----

    /**
     * What the stand-in server holds for the account of this mobile: the fields its User reply
     * carries.
     */
    static JsonObject serverAccount(String mobile) {
        try {
            Class<?> accounts = Class.forName("server.Accounts");
            Field byMobile = accounts.getDeclaredField("byMobile");
            byMobile.setAccessible(true);
            synchronized (accounts) {
                return new Gson().toJsonTree(((Map<?, ?>) byMobile.get(null)).get(mobile)).getAsJsonObject();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Another user, logged in on another device; its reply is the User (id, token ...).
     */
    static JSONObject otherUser(String mobile) throws Exception {
        String reply = MainScreenTest.call("/UserApi/OneClickLogin", new FormBody.Builder().add("mobile", mobile)
                .add("platform", "0").add("device_system_name", "14").add("device_name", "other").add("version", "1.0")
                .add("device_client_id", "other-" + mobile).build(), "");
        return JSON.parseObject(reply).getJSONObject("data");
    }

    /**
     * The builder of the dialog of this type, showing this text (its title, say), that the screen
     * shows last, once it shows one.
     */
    static <B extends ConfigurableDialogFragment.DialogBuilder<?>> B shownDialog(FragmentActivity activity, Class<B> type, String text) {
        Object[] found = new Object[1];
        waitFor(() -> {
            found[0] = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                Object dialog = f instanceof ConfigurableDialogFragment ? ((ConfigurableDialogFragment<?>) f).config : null;
                if (type.isInstance(dialog) && !((ConfigurableDialogFragment<?>) f).dismissed
                        && visibleTexts(type.cast(dialog).view).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Draws the pattern (dot indexes 0-8 in order) on the gesture grid.
     */
    static void draw(GestureLockViewGroup grid, String pattern) {
        long t = SystemClock.uptimeMillis();
        int first = pattern.charAt(0) - '0';
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.centerX(first), grid.centerY(first), 0));
        for (char c : pattern.toCharArray()) {
            int dot = c - '0';
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, grid.centerX(dot), grid.centerY(dot), 0));
        }
        int last = pattern.charAt(pattern.length() - 1) - '0';
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, grid.centerX(last), grid.centerY(last), 0));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gets the mobile's account ready on the server from another device (registered, then each
     * request of path and form fields sent with its token), then logs it in here.
     */
    static void loginWith(String mobile, String... pathAndFields) throws Exception {
        String token = otherUser(mobile).getString("token");
        for (int i = 0; i < pathAndFields.length; ) {
            String path = pathAndFields[i++];
            FormBody.Builder form = new FormBody.Builder();
            for (; i < pathAndFields.length && !pathAndFields[i].startsWith("/"); i += 2) {
                form.add(pathAndFields[i], pathAndFields[i + 1]);
            }
            MainScreenTest.call(path, form.build(), token);
        }
        LoginTest.smsLogin(mobile);
    }

    /**
     * A friend of the logged-in user: another account, which does not ask for verification, added
     * by the user; its User reply.
     */
    static JSONObject befriend(String mobile) throws Exception {
        JSONObject friend = otherUser(mobile);
        MainScreenTest.call("/UserApi/SetUserVerifyFriend", new FormBody.Builder().add("is_verify_friend", "false").build(),
                friend.getString("token"));
        MainScreenTest.call("/FriendApi/AddFriend", new FormBody.Builder().add("to_user_id", friend.getString("id")).build(),
                UserSession.getCurrentUser().getToken());
        return friend;
    }

    /** The user's friends as the server holds them. */
    static JSONArray serverFriends() throws Exception {
        return JSON.parseObject(MainScreenTest.call("/FriendApi/GetFriendList", new FormBody.Builder().build(),
                UserSession.getCurrentUser().getToken())).getJSONArray("data");
    }

    /** This friendship's settings as the server holds them for the logged-in user. */
    static JSONObject serverFriend(long friendId) throws Exception {
        for (Object friend : serverFriends()) {
            if (((JSONObject) friend).getLongValue("user_id") == friendId) {
                return (JSONObject) friend;
            }
        }
        throw new AssertionError("no friend " + friendId);
    }

    /** Stores the friends here as the main screen's re-sync does. */
    static void syncContacts() throws Exception {
        for (Contact contact : ApiClient.parseList(serverFriends().toJSONString(), Contact.class)) {
            contact.setIs_friend(true);
            contact.saveOrUpdate("user_id = ?", String.valueOf(contact.getUser_id()));
        }
    }

    /**
     * The screen the caller started for a result: opens it, lets the user act on it, and hands
     * its result back to the caller.
     */
    static <T extends Activity> void answer(Activity caller, Class<T> screen, Consumer<T> user) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (request[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), request[0].intent.getComponent().getClassName());
        T opened = start(screen, request[0].intent);
        user.accept(opened);
        waitFor(opened::isFinishing);
        shadowOf(caller).receiveResult(request[0].intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Draws the new pattern twice alike on the set screen. */
    static void setPattern(GestureLockSetActivity set, String pattern) {
        draw(set.gestureLockView, pattern);
        draw(set.gestureLockView, pattern);
    }

    /** The row of the list that shows this text, or null. */
    static View rowOrNull(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the list that shows this text, once the list shows it. */
    static View row(RecyclerView list, String text) {
        waitFor(() -> rowOrNull(list, text) != null);
        return rowOrNull(list, text);
    }

    /** The gesture lock screen the launcher opens for the logged-in user (FLAG 21). */
    static GestureLockActivity appLock() {
        return start(GestureLockActivity.class, new Intent()
                .putExtra("USERNAME", "" + UserSession.getCurrentUser().getId()).putExtra("FLAG", 21));
    }

    /** Logs in by password as another client would; the reply's code. */
    static String passwordLogin(String mobile, String password) throws Exception {
        return JSON.parseObject(MainScreenTest.call("/UserApi/LoginByMobile", new FormBody.Builder().add("mobile", mobile)
                .add("user_pwd", PasswordEncoder.encode(password)).add("platform", "0").add("device_system_name", "14")
                .add("device_name", "other").add("version", "1.0").add("device_client_id", "other-" + mobile).build(), ""))
                .getString("code");
    }

    /** The reset screen, from the login screen, with the phone typed and a code requested for it. */
    static PasswordResetActivity resetScreenWithCodeSent(String mobile) {
        UserLoginActivity login = LoginTest.loginScreen();
        login.findViewById(R.id.tv_pw_forget).performClick();
        PasswordResetActivity reset = start(PasswordResetActivity.class, nextStarted(login));
        type(reset, R.id.et_password_reset_phone, mobile);
        reset.findViewById(R.id.cv_phone_reset_countdown).performClick();
        waitFor(() -> reset.readyForNext);
        return reset;
    }

    // ---- the jobs ----

    @Test
    public void registerBySmsOpensTheProfileSetUp() {
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        type(register, R.id.username, "13860000001");
        ((CheckBox) register.findViewById(R.id.cb_yszc)).setChecked(true);
        register.findViewById(R.id.cv_register_countdown).performClick();
        waitFor(() -> StubServer.lastSmsCode("13860000001") != null);
        type(register, R.id.password, StubServer.lastSmsCode("13860000001"));
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(Arrays.asList("UserDetailActivity", "MainActivity"), classNames(allStarted(register)));
        assertEquals("13860000001", UserSession.getCurrentUser().getMobile());
        assertEquals(UserSession.getCurrentUser().getToken(), serverAccount("13860000001").get("token").getAsString());
    }

    @Test
    public void firstLoginProfileWantsANicknameBeforeThePassword() {
        UserDetailActivity detail = start(UserDetailActivity.class, LoginTest.smsLogin("13860000002").get(0));
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals("请先设置您的昵称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.ll_nickname).performClick();
        InputDialog nick = shownDialog(detail, InputDialog.class, "修改昵称");
        ((EditText) nick.findView(R.id.tv_content)).setText("林小满");
        nick.findView(R.id.bt_sure).performClick();
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("林小满", serverAccount("13860000002").get("nick_name").getAsString());
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals(PasswordSetActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOnTheGestureLockSendsACodeAndOpensTheReset() throws Exception {
        loginWith("13860000003", "/UserApi/UserSetting", "isopensspwd", "1", "sspwd", "0124");
        String loginCode = StubServer.lastSmsCode("13860000003");
        GestureLockActivity lock = appLock();
        lock.findViewById(R.id.tv_findpwd).performClick();
        PasswordForgetActivity forget = start(PasswordForgetActivity.class, nextStarted(lock));
        type(forget, R.id.et_password_forget_phone, "13860000003");
        forget.findViewById(R.id.cv_password_forget_countdown).performClick();
        waitFor(() -> !loginCode.equals(StubServer.lastSmsCode("13860000003")));
        forget.findViewById(R.id.btn_password_forget_commit).performClick();
        List<Intent> started = allStarted(forget);
        assertEquals(Arrays.asList("PasswordResetActivity"), classNames(started));
        PasswordResetActivity reset = start(PasswordResetActivity.class, started.get(0));
        assertEquals("13860000003", text(reset, R.id.et_password_reset_phone));
        assertTrue(forget.isFinishing());
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogInWithIt() throws Exception {
        otherUser("13860000004");
        PasswordResetActivity reset = resetScreenWithCodeSent("13860000004");
        type(reset, R.id.et_password_reset_code, StubServer.lastSmsCode("13860000004"));
        reset.findViewById(R.id.btn_password_reset_commit).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.rl_password).getVisibility());
        type(reset, R.id.et_password_reset_password, "later22");
        reset.findViewById(R.id.btn_password_reset_commit).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("200", passwordLogin("13860000004", "later22"));
    }

    @Test
    public void resetWithACodeThatDoesNotMatchIsRefused() throws Exception {
        otherUser("13860000005");
        PasswordResetActivity reset = resetScreenWithCodeSent("13860000005");
        String code = StubServer.lastSmsCode("13860000005");
        type(reset, R.id.et_password_reset_code, code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btn_password_reset_commit).performClick();
        type(reset, R.id.et_password_reset_password, "later22");
        reset.findViewById(R.id.btn_password_reset_commit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        assertEquals("202", passwordLogin("13860000005", "later22"));
    }

    @Test
    public void logOutFromTheSettingsEndsTheSessionHereAndOnTheServer() {
        LoginTest.smsLogin("13860000006");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.sb_setting_exit).performClick();
        shownDialog(settings, MessageDialog.class, "您确定要退出登录吗？").findView(R.id.bt_sure).performClick();
        assertEquals(UserLoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertNull(UserSession.currentUser);
        assertEquals("", UserSession.getSavedUserJson(RuntimeEnvironment.getApplication()));
        assertFalse(serverAccount("13860000006").has("token"));
    }

    @Test
    public void fourWrongGesturesLogOut() throws Exception {
        loginWith("13860000007", "/UserApi/UserSetting", "isopensspwd", "1", "sspwd", "01258");
        GestureLockActivity lock = appLock();
        for (int i = 0; i < 3; i++) {
            draw(lock.gestureLockView, "036");
        }
        assertEquals("手势密码错误，还可以输入1次", text(lock, R.id.tv_state));
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(lock.gestureLockView, "036");
        assertEquals("错误次数过多，请重新登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
        assertNull(UserSession.currentUser);
        assertEquals("", UserSession.getSavedUserJson(RuntimeEnvironment.getApplication()));
    }
}
