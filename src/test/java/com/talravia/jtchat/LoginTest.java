package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.talravia.jtchat.activity.LauncherActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.PasswordSetActivity;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.base.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/**
 * Launch and log-in, through the screens and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    static UserLoginActivity loginScreen() {
        return start(UserLoginActivity.class, new Intent());
    }

    static void type(UserLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in by SMS code as the given mobile; returns the screens it opened, newest first.
     */
    static List<Intent> smsLogin(String mobile) {
        UserLoginActivity activity = loginScreen();
        type(activity, R.id.et_vc_phone, mobile);
        activity.findViewById(R.id.cv_vc_code).performClick();
        waitFor(() -> StubServer.lastSmsCode(mobile) != null);
        type(activity, R.id.et_vc_code, StubServer.lastSmsCode(mobile));
        ((CheckBox) activity.findViewById(R.id.cb_yszc)).setChecked(true);
        activity.findViewById(R.id.bt_vc_login).performClick();
        return allStarted(activity);
    }

    @Test
    public void launchWithoutSavedUserOpensLogin() {
        launchOpens(UserLoginActivity.class);
    }

    /** Starts the launcher, grants its storage permissions and checks the screen it opens. */
    static void launchOpens(Class<?> opened) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = start(LauncherActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(opened.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void smsLoginSavesTheUserAndOpensTheMainScreen() {
        List<Intent> started = smsLogin("13800000001");
        // A first log-in opens the profile set-up on top of the main screen.
        assertEquals(Arrays.asList("UserDetailActivity", "MainActivity"), classNames(started));
        assertTrue(started.get(1).getBooleanExtra("IsLoginIn", false));
        assertEquals("13800000001", UserSession.getCurrentUser().getMobile());
        assertFalse(UserSession.getCurrentUser().getToken().isEmpty());
        assertTrue(UserSession.getSavedUserJson(RuntimeEnvironment.getApplication()).contains("13800000001"));
    }

    @Test
    public void aNewStartOverASavedLogInOpensTheMainScreen() {
        smsLogin("13800000005");
        UserSession.clearSession();
        // A new process over the same storage restores the saved user.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("13800000005", UserSession.getCurrentUser().getMobile());
        launchOpens(MainActivity.class);
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndEmptyPhoneTheScreensPrompt() {
        UserLoginActivity activity = loginScreen();
        activity.findViewById(R.id.cv_vc_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_vc_phone, "13800000002");
        activity.findViewById(R.id.cv_vc_code).performClick();
        waitFor(() -> StubServer.lastSmsCode("13800000002") != null);
        String wrong = StubServer.lastSmsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(activity, R.id.et_vc_code, wrong);
        ((EditText) activity.findViewById(R.id.et_vc_code)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((CheckBox) activity.findViewById(R.id.cb_yszc)).setChecked(true);
        activity.findViewById(R.id.bt_vc_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordSetAtFirstLoginThenLogsInByPassword() {
        smsLogin("13800000003");
        PasswordSetActivity set = start(PasswordSetActivity.class, new Intent());
        ((EditText) set.findViewById(R.id.et_password_reset_code)).setText("secret1");
        ((EditText) set.findViewById(R.id.et_password_reset_password)).setText("secret1");
        set.findViewById(R.id.btn_password_reset_commit).performClick();
        waitFor(set::isFinishing);

        UserSession.clearSession();
        UserLoginActivity activity = loginScreen();
        type(activity, R.id.et_pw_phone, "13800000003");
        type(activity, R.id.et_pw_password, "secret1");
        ((CheckBox) activity.findViewById(R.id.cb_yszc)).setChecked(true);
        activity.findViewById(R.id.bt_pw_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("13800000003", UserSession.getCurrentUser().getMobile());
    }

    @Test
    public void oneTapLoginUsesTheSimsOwnNumber() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000004");
        UserLoginActivity activity = loginScreen();
        activity.findViewById(R.id.tv_vc_quick).performClick();
        ((CheckBox) activity.findViewById(R.id.cb_yszc)).setChecked(true);
        activity.findViewById(R.id.bt_quick_login).performClick();
        assertTrue(classNames(allStarted(activity)).contains("MainActivity"));
        assertEquals("13800000004", UserSession.getCurrentUser().getMobile());
    }
}
