/*
 * Runs the app's launch sequence. It sets up the API client and push, then after a 500 ms delay
 * checks storage permissions and decides where to go. navigateOnLaunch sends a logged-out user to
 * login. Otherwise it resets the privacy model flag and picks fingerprint, gesture lock or the
 * main screen, in that order of priority. Permission prompts and fingerprint results arrive
 * through callbacks that use the static helpers to continue the same path, and the navigating
 * branches start the next screen before finishing this one.
 */
package com.talravia.jtchat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talravia.jtchat.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import app.callback.DismissDialogListener;
import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.MessageDialog;
import app.view.misc.utils.ActivityUtils;
import app.client.chat.dialog.fingerprint.FingerprintCallback;
import app.client.chat.dialog.fingerprint.FingerprintVerifier;
import app.chat.helper.ChatHelper;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import java.util.List;

import common.util.ApiClient;

import tools.StatusBarUtils;
import inject.ViewInject;

public final class LauncherActivity extends AppCompatActivity implements Animation.AnimationListener {

    @ViewInject(R.id.progress)
    public View mProgress;

    /**
     * These static entry points let the delayed runnable and the anonymous callbacks resume the
     * flow on this activity.
     */
    public static void startPermissionCheck(LauncherActivity activity) {
        activity.requestPermissions();
    }

    public static void navigateNext(LauncherActivity activity) {
        activity.navigateOnLaunch();
    }

    public static void goToMain(LauncherActivity activity) {
        activity.openMainActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动页被系统带到前台时直接结束，不再重复走启动流程
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        StatusBarUtils.setTransparent(this);
        // ApiClient is set up here, before any session check or request in the launch flow.
        ApiClient.setup(this, false);
        ApiClient.initPush(this);
        ActivityStack.getInstance().push(this);
        // The permission check waits 500 ms on the chat helper's main handler instead of running
        // inside onCreate.
        ChatHelper.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPermissionCheck(LauncherActivity.this);
            }
        }, 500L);
    }

    public final void navigateOnLaunch() {
        // A missing aes or code value means there is no logged-in session, so the user goes to
        // login and this screen stops.
        if (TextUtils.isEmpty(UserSession.getCurrentUser().getAes())
                || TextUtils.isEmpty(UserSession.getCurrentUser().getCode())) {
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
            return;
        }
        // Every launch with a session sets the privacy model flag to 0 and saves it, so each
        // session starts with the flag off.
        UserSession.getCurrentUser().setPrivacy_model_isopen(0);
        UserSession.persistCurrentUser(this);
        // Fingerprint wins when iszwsb == 1 and a sensor is supported. Otherwise the gesture lock
        // needs isopensspwd == 1 and a non-empty sspwd, and FLAG 21 is passed with the user id.
        // For example, iszwsb 0 with isopensspwd 1 and sspwd set goes to GestureLockActivity,
        // while isopensspwd 0 goes to MainActivity.
        if (UserSession.getCurrentUser().getIszwsb() == 1
                && ActivityUtils.isFingerprintSupported(this)) {
            // This branch does not finish the launcher; the fingerprint callbacks decide that.
            showFingerprintLogin();

        } else if (UserSession.getCurrentUser().getIsopensspwd() == 1 && !UserSession.getCurrentUser().getSspwd().equals("")) {
            startActivity(new Intent(this, GestureLockActivity.class)
                    .putExtra("USERNAME", "" + UserSession.getCurrentUser().getId())
                    .putExtra("FLAG", 21));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void showFingerprintLogin() {
        // An aes value that is blank after trimming returns without showing any prompt.
        if (UserSession.getCurrentUser().getAes().trim().equals(""))
            return;
        FingerprintVerifier.Builder builder = new FingerprintVerifier.Builder(this);
        builder.callback = new FingerprintCallback() {
            @Override
            public void onSuccess() {
                // A fingerprint match goes straight to the main screen.
                goToMain(LauncherActivity.this);
            }

            @Override
            public void onNotEnrolled() {
                // The dialog cannot be cancelled by back; its negative button opens the system
                // fingerprint enrollment settings.
                new AlertDialog.Builder(LauncherActivity.this).setTitle("提 示")
                        .setMessage("请先添加指纹").setCancelable(false)
                        .setNegativeButton("确认添加", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                                startActivity(intent);
                            }
                        })
                        .setPositiveButton("取消", DismissDialogListener.INSTANCE).create().show();
            }

            @Override
            public void onUnavailable() {
                Toast.makeText(LauncherActivity.this, "指纹模块不可用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFallback() {
                // Falling back opens the gesture lock only when one is set, and the launcher
                // finishes either way.
                if (UserSession.getCurrentUser().getIsopensspwd() == 1
                        && !TextUtils.isEmpty(UserSession.getCurrentUser().getSspwd())) {
                    startActivity(new Intent(LauncherActivity.this, GestureLockActivity.class)
                            .putExtra("USERNAME", "" + UserSession.getCurrentUser().getId())
                            .putExtra("FLAG", 21));
                }
                finish();
            }

            @Override
            public void onFailed() {
                // A failed match only shows a toast and leaves the launcher open.
                Toast.makeText(LauncherActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LauncherActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        builder.tintColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // autoDismiss is off, and the backup password option is offered only when isopensspwd ==
        // 1.
        builder.autoDismiss = false;
        builder.showBackupPassword = UserSession.getCurrentUser().getIsopensspwd() == 1;

        // The verifier is built from the builder and not kept, so results come back only through
        // the callback above.
        new FingerprintVerifier(builder);
    }

    public final void requestPermissions() {
        // 申请权限
        if (XXPermissions.isHasPermission(this, "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            navigateOnLaunch();
        } else {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setText(R.id.tv_title, "权限申请");
            dialog.setText(R.id.tv_content, "为了保证您的优质使用体验，现向您申请以下权限：\n" +
                    "1、为确保各项功能正常使用，我们需要您的设备存储权限，" +
                    "用于缓存登录信息、聊天信息等。\n" +
                    "2、为确保当有音视频通话邀请时能够及时显示接听界面，" +
                    "请将后台弹出权限设置为允许。\n" +
                    "3、为确保系统在后台运行时能及时收到聊天信息，请将电池优化忽略设置为允许。");
            dialog.setText(R.id.bt_sure, "同意开启");
            TextView textView = (TextView) dialog.findView(R.id.tv_content);
            textView.setGravity(Gravity.LEFT);
            dialog.setButtonColor(R.color.colorAccent);
            dialog.setText(R.id.bt_cancel, "下次再说");
            dialog.callback = new DialogCallback() {
                @Override
                public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                    // Agreeing requests the storage group, phone state and overlay permissions in
                    // one request.
                    XXPermissions.with(LauncherActivity.this)
                            // 申请多个权限。
                            .permission(Permission.Group.STORAGE)
                            .permission(Manifest.permission.READ_PHONE_STATE)
                            .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                            .request(new OnPermission() {

                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    // Navigation continues even when only some permissions were
                                    // granted, because the all flag is not checked.
                                    navigateNext(LauncherActivity.this);
                                }

                                // On denial nothing is done, so the launcher stays on screen.
                                @Override
                                public void noPermission(List<String> denied, boolean never) {

                                }
                            });
                }

                @Override
                public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    // The dialog's other event continues the launch without requesting any
                    // permission.
                    navigateNext(LauncherActivity.this);
                }
            };
            dialog.show(getSupportFragmentManager());

        }
    }

    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When an animation this listener is attached to ends, the permission check runs just as
        // it does after the delayed start.
        requestPermissions();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public int getLayoutId() {
        return R.layout.activity_launcher;
    }
}
