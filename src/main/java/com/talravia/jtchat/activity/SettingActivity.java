/*
 * Shows the settings screen and turns each row or switch into an action: opening another screen,
 * posting a change to the server, clearing caches or confirming logout. refreshSettings copies the
 * current user's flags from UserSession into the switches. saveSettings works the other way: it
 * posts the switch states together with the user's other stored flags and, on success, writes them
 * back into the session. Gesture unlock takes a round trip through a lock screen, and
 * onActivityResult then either saves the returned pattern or restores the switches. onResume
 * re-reads notification and battery optimization state on every return.
 */
package com.talravia.jtchat.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.SettingBar;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.BaseResult;
import com.luck.picture.lib.tools.PictureFileUtils;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import com.talravia.http.error.HttpError;
import app.callback.VerifyFriendCallback;
import app.callback.CountdownHandler;
import app.callback.SettingUpdateHandler;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;
import app.chat.helper.ChatHelper;
import app.chat.helper.DeviceUtils;
import app.view.misc.utils.ActivityUtils;
import app.dialog.MessageDialog;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import java.util.TreeMap;

import okhttp3.FormBody;

/**
 *  @Description:系统设置界面
 */
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.sb_setting_cache)
    public SettingBar mCleanCacheView;
    @ViewInject(R.id.sb_setting_cancellation)
    public SettingBar mCancellationView;

    public SettingBar mUpdateView;//检查更新
    public SwitchButton mGestureUnlockSwitch;
    public LinearLayout mZwjsLayout;
    public SwitchButton mFingerSwitch;
    @ViewInject(R.id.sb_delete_time)
    public SettingBar mDeleteTimeView;//已读阅后焚
    @ViewInject(R.id.sb_keep)
    public SwitchButton mKeep;
    @ViewInject(R.id.ll_notify)
    public View mNotifyView;
    public SwitchButton mSheachShowSwitch;
    public SwitchButton mCheckFriendSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        mTitle.setText("设置");
        mRight.setVisibility(View.INVISIBLE);

        mUpdateView = findViewById(R.id.sb_setting_update);
        mGestureUnlockSwitch = findViewById(R.id.sb_gestureUnlock);
        mZwjsLayout = findViewById(R.id.ll_zwjs);
        mFingerSwitch = findViewById(R.id.sb_finger);
        mSheachShowSwitch = findViewById(R.id.sb_issheachshow);
        mCheckFriendSwitch = findViewById(R.id.sb_check_friend);
        // The four switches for gesture, fingerprint, search display and friend check are not in
        // onClick's @OnClick list. These listeners are what route their taps into the same switch
        // statement.
        mGestureUnlockSwitch.setOnClickListener(this::onClick);
        mFingerSwitch.setOnClickListener(this::onClick);
        mSheachShowSwitch.setOnClickListener(this::onClick);
        mCheckFriendSwitch.setOnClickListener(this::onClick);
        // The cancellation row appears only when DeviceUtils.isCancellationSupported returns true.
        if (DeviceUtils.isCancellationSupported()){
            mCancellationView.setVisibility(View.VISIBLE);
        }else {
            mCancellationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of -2 goes back for request 21 and restores the switches for request 14.
        // RESULT_OK for request 11 or 14 saves the returned SSPWD when PASSWORD_SET_RESULT is
        // nonzero, and otherwise restores the switches from the session.
        if (resultCode == -2) {
            if (requestCode == 21) {
                onBackPressed();
            } else if (requestCode == 14) {
                refreshSettings();
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data.getIntExtra("PASSWORD_SET_RESULT", 0) != 0) {
                    saveSettings(data.getStringExtra("SSPWD"));
                } else {
                    refreshSettings();
                }
            } else if (requestCode == 14) {
                if (data.getIntExtra("PASSWORD_SET_RESULT", 0) != 0) {
                    saveSettings(data.getStringExtra("SSPWD"));
                } else {
                    refreshSettings();
                }
            }

        }
    }

    @Override
    public void initData() {//拿到缓存大小
        mCleanCacheView.setRightText(ApiClient.getTotalCacheSize(this));
        mUpdateView.setRightText("3.1.3");
        // Stored values below 20 are shown as 20. For example, a stored 10 displays "20秒", while a
        // stored 60 displays "60秒".
        int delTime = UserSession.getCurrentUser().getDelete_time() >= 20 ? UserSession.getCurrentUser().getDelete_time() : 20;
        mDeleteTimeView.setRightText(delTime + "秒");
        refreshSettings();

    }
    // 刷新生物识别、手势识别等 开关
    public final void refreshSettings() {
        mSheachShowSwitch.setChecked(UserSession.getCurrentUser().getIssheachshow() == 1? true :false);
        // Gesture unlock shows as on only when isopensspwd is 1 and a pattern string is also
        // stored in the session.
        mGestureUnlockSwitch.setChecked(UserSession.getCurrentUser().getIsopensspwd() == 1 && !TextUtils.isEmpty(UserSession.getCurrentUser().getSspwd()) ? true : false);
        // Reads the gesture switch set on the line above, so this line must stay after it.
        // Fingerprint is on only when gesture unlock is on and iszwsb is 1.
        mFingerSwitch.setChecked(mGestureUnlockSwitch.isChecked() && UserSession.getCurrentUser().getIszwsb() == 1? true :false);

//        如果手势  没开的话 手指也没开
        mZwjsLayout.setVisibility((mGestureUnlockSwitch.isChecked() && ActivityUtils.isFingerprintSupported(SettingActivity.this)) ? View.VISIBLE : View.GONE);

        mCheckFriendSwitch.setChecked(UserSession.getCurrentUser().isIs_verify_friend()? true : false);
    }

    @OnClick({R.id.sb_setting_update, R.id.sb_setting_agreement, R.id.sb_setting_about, R.id.sb_setting_feedback, R.id.sb_account_safe, R.id.sb_setting_cache, R.id.sb_setting_exit, R.id.sb_mine_info, R.id.mine_exit
            , R.id.sb_setting_font, R.id.iv_cancel, R.id.btn_open, R.id.sb_keep, R.id.sb_setting_cancellation, R.id.sb_delete_time})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sb_account_safe:
                startActivityByClass(SecuritySettingActivity.class);
                break;
            case R.id.btn_open:
                ApiClient.openNotificationSettings(this);
                break;
            case R.id.sb_delete_time: //已读阅后焚
                // The choices are seconds. The picked string is posted as "time" and handed to
                // CountdownHandler, with the wait dialog from showDialogHints shown while the
                // request runs.
                final String[] items = new String[]{"20", "60", "120"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, (dialog, which) -> {
                    String time = items[which];
                    showDialogHints();
                    FormBody body = new FormBody.Builder().add("time", time).build();
                    ApiClient.post("/UserApi/SetReadDelTime", body, new CountdownHandler(this, time));
                    dialog.dismiss();
                });
                builder.show();
                break;
            case R.id.sb_keep:
                // When the switch reads unchecked, this opens the system list of apps exempt from
                // battery optimization by its component name; otherwise it asks for the exemption
                // directly. onResume later sets the switch from the actual system state.
                if (!mKeep.isChecked()) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.Settings$HighPowerApplicationsActivity");
                    intent.setComponent(cn);
                    startActivity(intent);
                } else {
                    ApiClient.requestIgnoreBatteryOptimizations(this);
                }
                break;
            case R.id.sb_finger:
            case R.id.sb_issheachshow:
                // Both switches pass the stored pattern because saveSettings posts the sspwd field
                // along with every other flag, so the current pattern must be resent.
                saveSettings(UserSession.getCurrentUser().getSspwd());
                break;
            case R.id.sb_gestureUnlock:
                //判断手势密码是否打开
                if (!mGestureUnlockSwitch.isChecked()) {
                    // An unchecked switch launches GestureLockActivity with FLAG 22 under request
                    // 14; a checked one opens GestureLockSetActivity under request 11.
                    // onActivityResult handles both, either saving the returned pattern or
                    // resetting the switches from the session.
                    startActivityForResult(new Intent(this, GestureLockActivity.class)
                            .putExtra("USERNAME", UserSession.getCurrentUser().getId() + "")
                            .putExtra("FLAG", 22).putExtra("isShowBack", true), 14);
                } else {
                    GestureLockSetActivity.startGestureLockSet(this, 11, true);
                }
                break;
            case R.id.sb_setting_about:
                startActivityByClass(AboutActivity.class);
                break;
            case R.id.sb_setting_agreement://功能暂未实现
                showToastMessage("功能开发中");

                break;
            case R.id.sb_setting_feedback://在线反馈
                startActivityByClass(FeedBackActivity.class);

                break;
            case R.id.sb_setting_update://检查更新

                showDialogHints();

                TreeMap<String, String> parames = new TreeMap<>();
                parames.put("os_type", "0");//操作系统类型：0=Android
                // The TreeMap keeps the parameters sorted by key. SettingUpdateHandler receives
                // the server's reply.
                ApiClient.post("/AppApi/GetUpdateInfo", parames, new SettingUpdateHandler(this));

                break;
            case R.id.sb_setting_cache://清除缓存
                //清除缓存文件
                ApiClient.deleteDir(getCacheDir());
                // The external cache is cleared only when external storage reports MEDIA_MOUNTED.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ApiClient.deleteDir(getExternalCacheDir());
                }
                mCleanCacheView.setRightText(ApiClient.getTotalCacheSize(this));
                //清除图片选择、裁剪缓存图片
               PictureFileUtils.deleteAllCacheDirFile(this);
                break;

            case R.id.sb_setting_font:
                startActivityByClass(FontSizeActivity.class);
                break;

            case R.id.sb_check_friend:
                showDialogHints();
                FormBody verifyBody = new FormBody.Builder()
                        .add("is_verify_friend", String.valueOf(mCheckFriendSwitch.isChecked() ? true: false)).build();
                ApiClient.post("/UserApi/SetUserVerifyFriend", verifyBody, new VerifyFriendCallback(this));
                break;
            case R.id.sb_setting_cancellation://申请注销
                MessageDialog messageDialog = new MessageDialog(castSelf());
                messageDialog.setText(R.id.tv_title, "系统提示");
                messageDialog.setText(R.id.tv_content, "申请通过后，系统将删除账号相关的所有数据，并永久注销安净账号，您确定要申请注销账号吗？");
                messageDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        showToastMessage("您的申请我们已经收到，处理完成后会在第一时间通知您！");
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                };
                messageDialog.show(getSupportFragmentManager());
                break;

            case R.id.mine_exit:
            case R.id.sb_setting_exit:
                MessageDialog messageDialog2 = new MessageDialog(castSelf());
                messageDialog2.setText(R.id.tv_title, "系统提示");
                messageDialog2.setText(R.id.tv_content, "您确定要退出登录吗？");
                messageDialog2.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        // Logout is handed the activity that MyApplication reports as current, not
                        // this instance.
                        ChatHelper.getInstance().logoutFromServer(MyApplication.getInstance().currentActivity);
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                messageDialog2.show(getSupportFragmentManager());

                break;
            case R.id.iv_cancel:
                // The banner stays hidden only until the next onResume, which shows it again while
                // notifications remain disabled.
                mNotifyView.setVisibility(View.GONE);
                break;
        }

    }

//    把锁 手指 回显
    public final void saveSettings(String sspwd) {
        //        当前没打开锁 ,直接保存个空字符串
        if (!mGestureUnlockSwitch.isChecked()) {
            // With gesture lock off, the pattern is cleared on the server and, after a successful
            // reply, in the session too.
            sspwd = "";
        }
        showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        // Flags that have no switch on this screen are resent unchanged from the session, so
        // posting the whole set does not reset them.
        params.add("isshowno", UserSession.getCurrentUser().getIsshowno() + "");
        params.add("issheachshow", mSheachShowSwitch.isChecked() ? "1" : "0");
        params.add("isreaddel", UserSession.getCurrentUser().getIsreaddel() + "");
        params.add("isenablescreen", UserSession.getCurrentUser().getIsenablescreen() + "");
        params.add("isexitdelmsg", UserSession.getCurrentUser().getIsexitdelmsg() + "");
        // Fingerprint is sent as on only together with gesture lock, the same rule refreshSettings
        // applies when reading.
        params.add("iszwsb", (mGestureUnlockSwitch.isChecked() && mFingerSwitch.isChecked()) ? "1" : "0");
        params.add("isopensspwd", mGestureUnlockSwitch.isChecked() ? "1" : "0");
        params.add("isfilemsgforward", UserSession.getCurrentUser().getIsfilemsgforward() + "");
        params.add("sspwd", sspwd);
        // sspwd may be reassigned above, and an anonymous class can capture only effectively final
        // locals, so the value is copied into a new variable here.
        String password = sspwd;
        ApiClient.post("/UserApi/UserSetting", params.build(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseResult result = (BaseResult) data;
                showToastMessage(result.getMsg());
                if (result.isSuccess()) {
                    UserSession.getCurrentUser().setIssheachshow(mSheachShowSwitch.isChecked() ? 1 : 0);
                    UserSession.getCurrentUser().setIszwsb((mGestureUnlockSwitch.isChecked() && mFingerSwitch.isChecked()) ? 1 : 0);
                    UserSession.getCurrentUser().setIsopensspwd(mGestureUnlockSwitch.isChecked() ? 1 : 0);
                    UserSession.getCurrentUser().setSspwd(password);
                    UserSession.saveUser(castSelf(), UserSession.getCurrentUser());
                }
                // Runs after both successful and rejected results. After a rejection, the switches
                // fall back to the values still held in the session.
                refreshSettings();
            }

            @Override
            public void onError(HttpError error) {
            }

            @Override
            public void onFinish() {
                // Closes the wait dialog that showDialogHints opened at the start of the save.
                dismissAllDialogs();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the system pages opened from
        // onClick are reflected in the banner and the keep switch.
        if (!ApiClient.isNotificationEnabled(this)) {
            mNotifyView.setVisibility(View.VISIBLE);
        } else {
            mNotifyView.setVisibility(View.GONE);
        }
        if (!ApiClient.isIgnoringBatteryOptimizations(this)) {
            mKeep.setChecked(false);
        } else {
            mKeep.setChecked(true);
        }
    }
}
