/*
 * Shows the current user's chat security switches, fills them from the cached session user, and
 * posts the whole set whenever one changes. loadSettings copies session flags into the switches.
 * saveSettings reads every switch back as 0 or 1 and posts it together with gesturePassword, with
 * SecuritySettingHandler taking the reply. Friend verification is posted on its own. The gesture
 * switch goes through lock screens whose results come back in onActivityResult, which either saves
 * with a new gesture password or reloads to put the switch back. gesturePassword is the state
 * shared by loadSettings, onActivityResult and saveSettings.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.SwitchButton;

import app.callback.SecuritySettingCheckHandler;
import app.callback.SecuritySettingHandler;
import com.talravia.jtchat.base.util.UserSession;
import app.view.misc.utils.ActivityUtils;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import okhttp3.FormBody;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.sb_exitdelmsg)
    public SwitchButton mExitDelMsg;
    @ViewInject(R.id.sb_screenshots)
    public SwitchButton mScreenshots;
    @ViewInject(R.id.sb_filemsgforward)
    public SwitchButton mFilemsgForward;
    @ViewInject(R.id.sb_del)
    public SwitchButton mDelReadMsg;
    @ViewInject(R.id.sb_issheachshow)
    public SwitchButton mIsSheachshow;
    @ViewInject(R.id.sb_isshowno)
    public SwitchButton mIsshowno;
    @ViewInject(R.id.sb_finger)
    public SwitchButton mFinger;
    @ViewInject(R.id.sb_gestureUnlock)
    public SwitchButton mGestureUnlock;
    @ViewInject(R.id.sb_check_friend)
    public SwitchButton mCheckFriend;


    /**
     * Lets code that holds this activity re-sync the switches from the session user.
     */
    public static void refreshSettings(SecuritySettingActivity activity) {
        activity.loadSettings();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_security_setting;
    }

    @Override
    public void initView() {
        mTitle.setText("聊天安全设置");
        mRight.setVisibility(View.GONE);
        mRight.setImageResource(R.mipmap.icon_message_orange);
        checkGestureLock(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -2 is a custom result: request 21 leaves the screen, and request 14 reloads
        // so the gesture switch returns to its stored state.
        if (resultCode == -2) {
            if (requestCode == 21) {
                onBackPressed();
            } else if (requestCode == 14) {
                loadSettings();
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                data.getIntExtra("PASSWORD_VERIFICATION_RESULT", 0);

            } else if (requestCode == 11) {
                // Request 11 is the gesture set screen. A non-zero result means a password was
                // set, and its SSPWD value is saved with the other switches. Zero reloads, so the
                // switch shows the stored state again.
                int actionType = data.getIntExtra("PASSWORD_SET_RESULT", 0);

                if (actionType != 0) {
                    gesturePassword = data.getStringExtra("SSPWD");
                    saveSettings();
                } else {
                    loadSettings();
                }
            } else if (requestCode == 14) {
                // Request 14 is the verification started when turning the gesture lock off, and it
                // is handled like request 11.
                int actionType = data.getIntExtra("PASSWORD_SET_RESULT", 0);

                if (actionType != 0) {
                    gesturePassword = data.getStringExtra("SSPWD");
                    saveSettings();
                } else {
                    loadSettings();
                }
            } else if (requestCode == 12 || requestCode == 13) {
                // For requests 12 and 13, a verification result of 0 closes this screen.
                int actionType = data.getIntExtra("PASSWORD_VERIFICATION_RESULT", 0);
                if (actionType == 0) {
                    finish();
                }
            }

        }
    }

    /**
     * Each listed id routes here, and the cases read isChecked as the value to apply.
     */
    @OnClick({R.id.sb_isshowno, R.id.sb_issheachshow, R.id.sb_gestureUnlock, R.id.sb_finger, R.id.sb_del, R.id.sb_screenshots, R.id.sb_exitdelmsg, R.id.sb_filemsgforward, R.id.sb_check_friend, R.id.list_set, R.id.right_more})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These six plain toggles share one full save, because saveSettings always sends every
            // switch.
            case R.id.sb_isshowno:
            case R.id.sb_issheachshow:
            case R.id.sb_del:
            case R.id.sb_screenshots:
            case R.id.sb_exitdelmsg:
            case R.id.sb_filemsgforward:
                saveSettings();
                break;
            // Friend verification is sent alone as "true" or "false" rather than 0 or 1, with its
            // own handler.
            case R.id.sb_check_friend: {
                showDialogHints();
                FormBody requestBody = new FormBody.Builder()
                        .add("is_verify_friend", String.valueOf(mCheckFriend.isChecked())).build();
                ApiClient.post("/UserApi/SetUserVerifyFriend", requestBody, new SecuritySettingCheckHandler(this));
            }
            break;
            case R.id.sb_finger: {
                // Fingerprint needs the gesture lock turned on with a stored password. Otherwise
                // the switch goes back off and a toast asks for a gesture password first. Turning
                // it off always saves; turning it on saves only if the device supports
                // fingerprints.
                if (
                        UserSession.getCurrentUser().getIsopensspwd() != 1
                                || TextUtils.isEmpty(UserSession.getCurrentUser().getSspwd())) {
                    mFinger.setChecked(false);
                    showToastMessage("请先设置手势密码！");
                    return;
                }
                if (!mFinger.isChecked()) {
                    saveSettings();
                    return;
                }
                if (ActivityUtils.isFingerprintSupported(this)) {
                    saveSettings();
                } else {
                    mFinger.setChecked(false);
                    showToastMessage("本手机不支持指纹验证！");
                }
            }
            break;
            case R.id.sb_gestureUnlock:
                // Turning the gesture lock off first verifies through GestureLockActivity under
                // request 14; turning it on opens the set screen under request 11. Both results
                // arrive in onActivityResult.
                if (!mGestureUnlock.isChecked()) {
                    Intent intent = new Intent(this, GestureLockActivity.class);
                    intent.putExtra("USERNAME", "" + UserSession.getCurrentUser().getId());
                    intent.putExtra("FLAG", 22);
                    intent.putExtra("isShowBack", true);
                    startActivityForResult(intent, 14);
                } else {
                    GestureLockSetActivity.startGestureLockSet(this, 11, true);
                }
                break;
            case R.id.right_more:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "功能特点").putExtra("url", "http://app.example:9011/features.html"));
                break;

            case R.id.list_set:
                startActivity(new Intent(this, BatchSettingActivity.class));
                break;
        }
    }

    @Override
    public void initData() {
        loadSettings();
    }

    /**
     * Holds the stored or newly set gesture password, which saveSettings sends as sspwd.
     */
    public String gesturePassword = "";

    public final void saveSettings() {
        showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        params.add("isshowno", mIsshowno.isChecked() ? "1" : "0");
        params.add("issheachshow", mIsSheachshow.isChecked() ? "1" : "0");
        params.add("isreaddel", mDelReadMsg.isChecked() ? "1" : "0");
        params.add("isenablescreen", mScreenshots.isChecked() ? "1" : "0");
        params.add("isexitdelmsg", mExitDelMsg.isChecked() ? "1" : "0");
        // Fingerprint is sent as 1 only while the gesture lock is also on, so switching the
        // gesture lock off also sends fingerprint as 0.
        params.add("iszwsb", mGestureUnlock.isChecked() && mFinger.isChecked() ? "1" : "0");
        params.add("isopensspwd", mGestureUnlock.isChecked() ? "1" : "0");
        params.add("isfilemsgforward", !mFilemsgForward.isChecked() ? "0" : "1");
        FormBody requestBody = params
                .add("sspwd", gesturePassword).build();
        ApiClient.post("/UserApi/UserSetting", requestBody, new SecuritySettingHandler(this));
    }

    /**
     * Reads only the cached session user and makes no request, so the switches show the last known
     * values.
     */
    public final void loadSettings() {
        mIsshowno.setChecked(UserSession.getCurrentUser().getIsshowno() == 1);
        mIsSheachshow.setChecked(UserSession.getCurrentUser().getIssheachshow() == 1);
        mDelReadMsg.setChecked(UserSession.getCurrentUser().getIsreaddel() == 1);
        mExitDelMsg.setChecked(UserSession.getCurrentUser().getIsexitdelmsg() == 1);
        mScreenshots.setChecked(UserSession.getCurrentUser().getIsenablescreen() == 1);
        mFilemsgForward.setChecked(UserSession.getCurrentUser().getIsfilemsgforward() == 1);
        // The gesture switch is on only when the flag is 1 and a password exists; a flag of 1 with
        // an empty password shows off.
        mGestureUnlock.setChecked(UserSession.getCurrentUser().getIsopensspwd() == 1 && !TextUtils.isEmpty(UserSession.getCurrentUser().getSspwd()));
        if (mGestureUnlock.isChecked()) {
            gesturePassword = UserSession.getCurrentUser().getSspwd();
        }
        // Fingerprint shows on only when the gesture switch is on and the fingerprint flag is 1.
        mFinger.setChecked(mGestureUnlock.isChecked() && UserSession.getCurrentUser().getIszwsb() == 1 ? true : false);
        mCheckFriend.setChecked(UserSession.getCurrentUser().isIs_verify_friend());

    }
}
