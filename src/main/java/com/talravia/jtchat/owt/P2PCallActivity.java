/*
 * Runs the full-screen screen for a one-to-one voice or video call, driven by the shared
 * P2PManager instance. onCreate registers the activity as the manager's listener. If the manager
 * is already connected it goes straight to the permission check; otherwise it shows a loading
 * dialog, connects, and continues from onConnectState. checkPermissionsAndCall asks for the
 * microphone, plus the camera for video, may send the outgoing invite, and then lets
 * resumeForState2 lay out the screen from the manager's call status. One main-thread Handler
 * drives all delayed work (tip hiding, control auto-hide, the call timer and the delayed finish),
 * and finishRunnable clears every pending callback before the activity closes.
 */
package com.talravia.jtchat.owt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import common.util.ApiClient;

import app.call.CallManager;
import app.call.p2p.CallStatus;
import app.call.p2p.CallUiListener;
import app.call.p2p.ConnectStatus;
import app.call.p2p.EmptyDialogClick;
import app.call.p2p.OverlayPermissionClick;
import app.call.p2p.P2PEvents;
import app.call.p2p.P2PManager;
import app.chat.helper.ChatHelper;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.MessageDialog;
import app.view.misc.utils.ActivityUtils;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;
import app.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class P2PCallActivity extends AppCompatActivity implements View.OnClickListener, CallUiListener {
    /**
     * Set to P2PManager.instance in onCreate, and every use casts it to P2PManager, so it must
     * hold that type before any other method runs.
     */
    public P2PEvents callController;
    public Group callGroup;
    public TextView callEndView;
    public TextView callTimeView;
    /**
     * Set only by finishRunnable. onStop reads it so that a deliberate close does not move the
     * call into the floating window.
     */
    public boolean finishing;
    /**
     * Created on the main looper in onCreate, before bindData, whose showTip call already posts to
     * it. Every runnable below is posted here.
     */
    public Handler handler;
    public TextView answerAgreeView;
    public TextView answerDenyView;
    /**
     * Containers that P2PManager.setSurfaceViewParents places the video surfaces into. Which
     * surface goes where depends on swapped.
     */
    public LinearLayout smallRenderer;
    public LinearLayout fullRenderer;
    public ConstraintLayout rootView;
    public TextView stateView;
    public TextView switchLeftView;
    public TextView switchRightView;
    public TextView tipView;
    public TextView toBackgroundView;
    public ImageView userAvatarView;
    public TextView usernameView;
    /**
     * Set when the user opens system permission settings from the denial dialog. onResume re-runs
     * the permission check once, then clears it.
     */
    public boolean returnFromSettings;
    /**
     * False means the surfaces sit as onCallConnected placed them, local in smallRenderer. Each
     * tap on the small renderer during a video call flips it.
     */
    public boolean swapped;
    /**
     * Non-null only while a dialog from showLoading is on screen. onConnectState uses this to tell
     * whether onCreate is still waiting for the connection.
     */
    public ConfigurableDialogFragment loadingDialog;

    public int getLayoutId() {
        return R.layout.activity_p2p_call;
    }

    /**
     * Branches on the enum's ordinal, so reordering ConnectStatus constants changes which branch
     * runs. Ordinal 3 continues into the permission check only when the loading dialog from
     * onCreate is still showing; otherwise it does nothing. Ordinals 4 and 2 close the loading
     * dialog and show an alert whose confirm button schedules finish.
     */
    @Override
    public void onConnectState(ConnectStatus state) {
        switch (state.ordinal()) {
            case 3:
                if (this.loadingDialog != null) {
                    dismissLoading();
                    checkPermissionsAndCall();
                    return;
                }
                return;
            case 1:
                Toast.makeText(this, "连接服务器中", Toast.LENGTH_SHORT).show();
                return;
            case 4:
                dismissLoading();
                showAlertDialog("连接服务器失败");
                return;
            case 2:
                dismissLoading();
                showAlertDialog("服务器断开连接");
                return;
            default:
                return;
        }
    }

    /**
     * Must run after setContentView, because each lookup reads the inflated layout.
     */
    public void initView() {
        this.smallRenderer = (LinearLayout) findViewById(R.id.small_renderer);
        this.fullRenderer = (LinearLayout) findViewById(R.id.full_renderer);
        this.toBackgroundView = (TextView) findViewById(R.id.tv_to_background);
        this.usernameView = (TextView) findViewById(R.id.tv_username);
        this.answerAgreeView = (TextView) findViewById(R.id.tv_answer_agree);
        this.answerDenyView = (TextView) findViewById(R.id.tv_answer_deny);
        this.callGroup = (Group) findViewById(R.id.group_call);
        this.callEndView = (TextView) findViewById(R.id.tv_call_end);
        this.switchRightView = (TextView) findViewById(R.id.tv_switch_right);
        this.switchLeftView = (TextView) findViewById(R.id.tv_switch_left);
        this.callTimeView = (TextView) findViewById(R.id.tv_call_time);
        this.userAvatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        this.stateView = (TextView) findViewById(R.id.tv_state);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
        this.rootView = (ConstraintLayout) findViewById(R.id.cl_rootview);
    }

    /**
     * Builds the permission list from the call type: the microphone always, the camera only for
     * video. When all are already granted, the invite is sent only if this side is not answering,
     * tempIsCall is set and the status is none. tempIsCall is cleared before sending, so a later
     * re-check (for example from onResume after settings) does not send again. Either way the
     * screen is then laid out by resumeForState2.
     */
    public final void checkPermissionsAndCall() {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.RECORD_AUDIO");
        if (!((P2PManager) this.callController).callInfo.isOnlyVoice()) {
            permissions.add("android.permission.CAMERA");
        }
        if (XXPermissions.isHasPermission(this, permissions)) {
            if (!P2PManager.instance.callInfo.isAnswer() && ((P2PManager) this.callController).callInfo.isTempIsCall() && ((P2PManager) this.callController).callStatus == CallStatus.none) {
                ((P2PManager) this.callController).callInfo.setTempIsCall(false);
                ((P2PManager) this.callController).sendCall2(((P2PManager) this.callController).callInfo.isOnlyVoice(), ((P2PManager) this.callController).callInfo.getTargetCallId());
            }
            resumeForState2();
            return;
        }
        // Request path. The granted callback tests only the answer flag and the status before
        // sending, then lays out the screen the same way.
        XXPermissions.with(this).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> grantedList, boolean isAll) {
                // A partial grant does nothing here; the denial is handled by noPermission.
                if (isAll) {
                    if (!P2PManager.instance.callInfo.isAnswer() && ((P2PManager) P2PCallActivity.this.callController).callStatus == CallStatus.none) {
                        ((P2PManager) P2PCallActivity.this.callController).callInfo.setTempIsCall(false);
                        ((P2PManager) P2PCallActivity.this.callController).sendCall2(((P2PManager) P2PCallActivity.this.callController).callInfo.isOnlyVoice(), ((P2PManager) P2PCallActivity.this.callController).callInfo.getTargetCallId());
                    }
                    P2PCallActivity.this.resumeForState2();
                }
            }

            @Override
            public void noPermission(List<String> deniedList, boolean isNever) {
                // A non-cancelable dialog, so the user must pick one of the two buttons. The
                // message text is chosen by isOnCalling.
                AlertDialog.Builder builder = new AlertDialog.Builder(P2PCallActivity.this).setTitle("提示").setCancelable(false).setMessage(((P2PManager) P2PCallActivity.this.callController).callInfo.isOnCalling() ? "获取系统麦克风权限被拒绝！" : "获取系统相机和麦克风权限被拒绝！");
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The cancel button withdraws the invite when this side is answering,
                        // shows a tip and finishes after a delay. Otherwise it closes the screen
                        // at once.
                        if (((P2PManager) P2PCallActivity.this.callController).callInfo.isAnswer()) {
                            ((P2PManager) P2PCallActivity.this.callController).cancelInvite();
                            P2PCallActivity.this.showTip("已取消呼叫");
                            P2PCallActivity.this.scheduleFinish();
                            return;
                        }
                        P2PCallActivity.this.finish();
                    }
                };
                builder.setNegativeButton("取消", onClickListener).setPositiveButton("去设置打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Lets onResume repeat the permission check when the user comes back from
                        // the settings screen.
                        P2PCallActivity.this.returnFromSettings = true;
                        XXPermissions.gotoPermissionSettings(P2PCallActivity.this, false);
                    }
                }).show();
            }
        });
    }

    /**
     * Safe to call when nothing is showing. Clearing the field matters, because onConnectState
     * treats a non-null dialog as the signal to continue.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Requires initView to have run. The second setText overwrites the first, so the name from
     * getTartgetName is the one displayed. Ends with showTip("") to hide the tip and cancel any
     * pending hide.
     */
    public void bindData() {
        this.usernameView.setText(((P2PManager) this.callController).callInfo.getTargetCallId());
        this.answerDenyView.setOnClickListener(this);
        this.answerAgreeView.setOnClickListener(this);
        this.switchLeftView.setOnClickListener(this);
        this.callEndView.setOnClickListener(this);
        this.switchRightView.setOnClickListener(this);
        this.toBackgroundView.setOnClickListener(this);
        this.smallRenderer.setOnClickListener(this);
        this.rootView.setOnClickListener(this);
        this.usernameView.setText(((P2PManager) this.callController).callInfo.getTartgetName());
        ApiClient.loadAvatar(this.userAvatarView, ((P2PManager) this.callController).callInfo.getTargetAvatar());
        updateLeftButton();
        updateRightButton();
        showTip("");
    }

    /**
     * In a voice call the left button is mute, shown selected while local audio is inactive. In a
     * video call it switches cameras. With no signaler the ternary yields true, so the button is
     * not selected; with frontCamera false, i.e. the rear camera, it is selected.
     */
    public final void updateLeftButton() {
        if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
            setTopIcon(this.switchLeftView, R.drawable.selector_call_mute);
            this.switchLeftView.setText("静音");
            this.switchLeftView.setSelected(!((P2PManager) this.callController).signaler.isAudioActive());
            return;
        }
        setTopIcon(this.switchLeftView, R.drawable.selector_call_switch_camera);
        this.switchLeftView.setText("切换后摄");
        TextView textView = this.switchLeftView;
        CallManager capturer = ((P2PManager) this.callController).signaler;
        textView.setSelected(!(capturer == null ? true : capturer.frontCamera));
    }

    /**
     * The right button is the speaker toggle in voice calls, selected while the speakerphone is
     * on. In video calls it disables the camera, selected while local video is inactive.
     */
    public final void updateRightButton() {
        if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
            setTopIcon(this.switchRightView, R.drawable.selector_call_speaker);
            this.switchRightView.setText("免提");
            this.switchRightView.setSelected(((P2PManager) this.callController).audioManager.isSpeakerphoneOn());
            return;
        }
        setTopIcon(this.switchRightView, R.drawable.selector_call_enable_camera);
        this.switchRightView.setText("关闭摄像头");
        this.switchRightView.setSelected(!((P2PManager) this.callController).signaler.isVideoActive());
    }

    /**
     * Replaces all four compound drawables, leaving only the top icon at its intrinsic size.
     */
    public final void setTopIcon(TextView view, int drawableResId) {
        Drawable topDrawable = getResources().getDrawable(drawableResId);
        view.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    /**
     * Acts only when the manager reports connectSuccess; otherwise it shows a toast and schedules
     * finish. Ordinal 1 shows the calling text with only the deny button, and for video puts a
     * surface into fullRenderer. Ordinal 2 shows both answer buttons and an invitation naming the
     * caller and the call type. Ordinal 3 moves on to the connected layout. Any other ordinal, 0
     * included, is handled as a hang-up. notifyCallState receives true for ordinals 1 and 3, false
     * for 2.
     */
    public void resumeForState2() {
        String stateLog = "resumeForState() called " + ((P2PManager) this.callController).callStatus;
        if (((P2PManager) this.callController).connectStatus == ConnectStatus.connectSuccess) {
            switch (((P2PManager) this.callController).callStatus.ordinal()) {
                case 1:
                    ChatHelper.getInstance().getChatService().notifyCallState(((P2PManager) this.callController).callInfo.isOnlyVoice(), true);
                    this.stateView.setText("呼叫中...");
                    if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
                        this.callTimeView.setText("");
                    } else {
                        ((P2PManager) this.callController).setSurfaceViewParents(this.fullRenderer, null);
                    }
                    this.answerDenyView.setVisibility(View.VISIBLE);
                    this.answerAgreeView.setVisibility(View.GONE);
                    this.callGroup.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    ChatHelper.getInstance().getChatService().notifyCallState(((P2PManager) this.callController).callInfo.isOnlyVoice(), false);
                    this.answerDenyView.setVisibility(View.VISIBLE);
                    this.answerAgreeView.setVisibility(View.VISIBLE);
                    this.callGroup.setVisibility(View.INVISIBLE);
                    this.stateView.setText(((P2PManager) this.callController).callInfo.getTargetCallId() + "邀请你进行" + (((P2PManager) this.callController).callInfo.isOnlyVoice() ? "语音" : "视频") + "通话");
                    break;
                case 3:
                    ChatHelper.getInstance().getChatService().notifyCallState(((P2PManager) this.callController).callInfo.isOnlyVoice(), true);
                    onCallConnected();
                    break;
                default:
                    onHangup();
                    break;
            }
        } else {
            Toast.makeText(this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            scheduleFinish();
        }
    }

    /**
     * Dismisses any earlier dialog first, so at most one loading dialog is held. The fragment tag
     * is this class's simple name.
     */
    public void showLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        this.loadingDialog = new LoadingDialog(this).create();
        this.loadingDialog.show(getSupportFragmentManager(), P2PCallActivity.class.getSimpleName());
    }

    /**
     * handler and runnable are assigned only by the two switch-button cases, which break to the
     * shared repost at the end. Every other case returns early.
     */
    @Override
    public void onClick(View v) {
        Handler handler;
        Runnable runnable;
        switch (v.getId()) {
            // A tap on the background toggles the overlay controls, only during a video call in
            // the calling status. Showing them restarts the 10-second auto-hide; hiding them
            // cancels it.
            case R.id.cl_rootview:
                if (((P2PManager) this.callController).callStatus == CallStatus.calling) {
                    if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
                        return;
                    }
                    if (this.toBackgroundView.getVisibility() == View.VISIBLE) {
                        this.toBackgroundView.setVisibility(View.GONE);
                        this.callGroup.setVisibility(View.INVISIBLE);
                        this.usernameView.setVisibility(View.GONE);
                        this.userAvatarView.setVisibility(View.GONE);
                        this.handler.removeCallbacks(this.hideControlsRunnable);
                        return;
                    }
                    this.toBackgroundView.setVisibility(View.VISIBLE);
                    this.callGroup.setVisibility(View.VISIBLE);
                    this.usernameView.setVisibility(View.VISIBLE);
                    this.userAvatarView.setVisibility(View.VISIBLE);
                    this.handler.removeCallbacks(this.hideControlsRunnable);
                    this.handler.postDelayed(this.hideControlsRunnable, 10000L);
                    return;
                }
                return;
            // Swaps the two surfaces between containers. The surface that ends up in the small
            // container gets media-overlay z-order so it draws above the full one. Starting from
            // swapped false, local goes into fullRenderer with overlay false, remote gets overlay
            // true, and swapped becomes true.
            case R.id.small_renderer:
                if (((P2PManager) this.callController).callStatus == CallStatus.calling && !((P2PManager) this.callController).callInfo.isOnlyVoice()) {
                    LinearLayout newSmallRenderer = this.swapped ? this.smallRenderer : this.fullRenderer;
                    LinearLayout newFullRenderer = this.swapped ? this.fullRenderer : this.smallRenderer;
                    CallManager signaler = ((P2PManager) this.callController).signaler;
                    signaler.localView.setZOrderMediaOverlay(this.swapped);
                    signaler.remoteView.setZOrderMediaOverlay(!this.swapped);
                    ((P2PManager) this.callController).setSurfaceViewParents(newSmallRenderer, newFullRenderer);
                    this.swapped = !this.swapped;
                    return;
                }
                return;
            // Accepts, then starts the connected layout at once, without waiting for a status
            // callback.
            case R.id.tv_answer_agree:
                ((P2PManager) this.callController).accept();
                onCallConnected();
                return;
            // With status call, the outgoing call is ended through onCallTimeout and a cancel tip
            // is shown. In any other status the incoming invite is refused with cancelInvite. Both
            // paths hide the buttons and finish after the delay.
            case R.id.tv_answer_deny:
                if (((P2PManager) this.callController).callStatus == CallStatus.call) {
                    ((P2PManager) this.callController).onCallTimeout();
                    showTip("取消呼叫");
                    this.answerDenyView.setVisibility(View.GONE);
                    scheduleFinish();
                    return;
                }
                ((P2PManager) this.callController).cancelInvite();
                showTip("拒绝了邀请");
                this.answerAgreeView.setVisibility(View.GONE);
                scheduleFinish();
                this.answerDenyView.setVisibility(View.GONE);
                return;
            // Stops the timer before scheduling finish, so the time label no longer updates once
            // the call is hung up.
            case R.id.tv_call_end:
                ((P2PManager) this.callController).hangup();
                this.handler.removeCallbacks(this.updateTimeRunnable);
                showTip("已挂断");
                scheduleFinish();
                return;
            // Voice calls toggle local audio. Video calls in the calling status flip frontCamera
            // before running the switch on the signaler's executor, and only when a capturer
            // exists. The buttons are refreshed 200 ms later so they read the updated state.
            case R.id.tv_switch_left:
                if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
                    ((P2PManager) this.callController).switchLocalAudio();
                } else if (((P2PManager) this.callController).callStatus == CallStatus.calling) {
                    CallManager signaler = ((P2PManager) this.callController).signaler;
                    if (signaler.capturer != null) {
                        signaler.frontCamera = !signaler.frontCamera;
                        signaler.executor.execute(() -> signaler.switchCamera());
                    }
                }
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        P2PCallActivity.this.updateLeftButton();
                        P2PCallActivity.this.updateRightButton();
                    }
                }, 200L);
                this.handler.removeCallbacks(this.hideControlsRunnable);
                handler = this.handler;
                runnable = this.hideControlsRunnable;
                break;
            // In a voice call the target state is the inverse of the current speakerphone state,
            // and the audio manager is changed only if it differs. Turning the speaker off also
            // calls setMode(3). In a video call this button toggles local video instead.
            case R.id.tv_switch_right:
                if (((P2PManager) this.callController).callInfo.isOnlyVoice()) {
                    P2PManager manager = (P2PManager) this.callController;
                    boolean speakerOn = !manager.audioManager.isSpeakerphoneOn();
                    if (manager.audioManager == null) {
                        manager.audioManager = (AudioManager) manager.appContext.getSystemService("audio");
                    }
                    if (manager.audioManager.isSpeakerphoneOn() != speakerOn) {
                        if (speakerOn) {
                            manager.audioManager.setSpeakerphoneOn(true);
                        } else {
                            manager.audioManager.setSpeakerphoneOn(false);
                            int sdkInt = Build.VERSION.SDK_INT;
                            manager.audioManager.setMode(3);
                        }
                    }
                } else {
                    ((P2PManager) this.callController).switchLocalVideo();
                }
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        P2PCallActivity.this.updateLeftButton();
                        P2PCallActivity.this.updateRightButton();
                    }
                }, 200L);
                this.handler.removeCallbacks(this.hideControlsRunnable);
                handler = this.handler;
                runnable = this.hideControlsRunnable;
                break;
            // With overlay permission the activity just finishes. finishing stays false, so
            // onStop, seeing an ongoing call status, starts the floating window. Without the
            // permission a dialog offers the overlay setting.
            case R.id.tv_to_background:
                if (XXPermissions.isHasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
                    finish();
                    return;
                }
                new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("开启小窗需要开启系统“悬浮窗”权限，请先设置权限！").setNegativeButton("取消", new EmptyDialogClick(this)).setPositiveButton("确定", new OverlayPermissionClick(this)).show();
                return;
            default:
                return;
        }
        // Restarts the 10-second auto-hide after either switch button, so the controls stay
        // visible while the user is acting.
        handler.postDelayed(runnable, 10000L);
    }

    /**
     * An empty text hides the tip at once and cancels the pending hide. A non-empty text restarts
     * the 5-second hide, so each new tip gets the full 5 seconds.
     */
    public final void showTip(String tipText) {
        if (TextUtils.isEmpty(tipText)) {
            this.handler.removeCallbacks(this.hideTipRunnable);
            this.tipView.setText(tipText);
            this.tipView.setVisibility(View.GONE);
            return;
        }
        this.tipView.setVisibility(View.VISIBLE);
        this.tipView.setText(tipText);
        this.handler.removeCallbacks(this.hideTipRunnable);
        this.handler.postDelayed(this.hideTipRunnable, 5000L);
    }

    /**
     * The 1.5-second delay leaves the last tip readable. Repeated calls post the runnable more
     * than once, but the first run removes every remaining callback.
     */
    public final void scheduleFinish() {
        this.handler.postDelayed(this.finishRunnable, 1500L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(6815872);
        this.handler = new Handler(Looper.getMainLooper());
        setContentView(getLayoutId());
        // Stops P2PFloatWindowServer if it is running; it is the counterpart of the service that
        // onStop starts.
        if (ActivityUtils.isServiceRunning(this, P2PFloatWindowServer.class)) {
            stopService(new Intent(this, P2PFloatWindowServer.class));
        }
        this.callController = P2PManager.instance;
        ((P2PManager) this.callController).listener = this;
        initView();
        bindData();
        // When not yet connected, the loading dialog is shown first, and onConnectState continues
        // once the connection with the current user's id reports back.
        if (((P2PManager) this.callController).connectStatus == ConnectStatus.connectSuccess) {
            checkPermissionsAndCall();
        } else {
            showLoading();
            ((P2PManager) this.callController).connectServer2(UserSession.getCurrentUser().getId_str());
        }
    }

    /**
     * The confirm button closes the dialog and schedules finish.
     */
    @Override
    public void onBusy() {
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("对方忙，请稍后再试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                P2PCallActivity.this.scheduleFinish();
            }
        }).show();
    }

    /**
     * With no pending outgoing call and status none there is nothing to show, so the screen
     * closes. Otherwise, after a return from settings, the permission check runs once more.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!((P2PManager) this.callController).callInfo.isTempIsCall() && ((P2PManager) this.callController).callStatus == CallStatus.none) {
            finish();
        } else if (this.returnFromSettings) {
            checkPermissionsAndCall();
            this.returnFromSettings = false;
        }
    }

    /**
     * When the activity stops without finishRunnable having run, status ordinals 1 to 3 move the
     * call into the floating window and finish this screen, provided the overlay permission is
     * granted. Without the permission only a toast is shown and the activity stays. Other ordinals
     * do nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!this.finishing) {
            switch (((P2PManager) this.callController).callStatus.ordinal()) {
                default:
                    return;
                case 1:
                case 2:
                case 3:
                    if (XXPermissions.isHasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
                        P2PFloatWindowServer.start(this);
                        finish();
                        return;
                    } else {
                        Toast.makeText(this, "切换窗口失败，未获得悬浮窗权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
            }
        }
    }

    /**
     * The remote side cancelled: show the tip and close after the delay.
     */
    @Override
    public void onCancel() {
        showTip("对方已取消");
        scheduleFinish();
    }

    /**
     * The remote side is offline: show the tip and close after the delay.
     */
    @Override
    public void onOffline() {
        showTip("对方不在线");
        scheduleFinish();
    }

    /**
     * The remote side refused: show the tip and close after the delay.
     */
    @Override
    public void onDenied() {
        showTip("对方拒绝了您的邀请");
        scheduleFinish();
    }

    @Override
    public void onStreamReady() {
    }

    @Override
    public void onCallStart() {
    }

    /**
     * Shows a connecting tip right away and hides the answer buttons and the state text. Three
     * seconds later it shows the start tip, refreshes both buttons, and for video puts local video
     * in smallRenderer above remote. It then shows the controls, restarts the timer and schedules
     * the 10-second auto-hide.
     */
    @Override
    public void onCallConnected() {
        this.tipView.setText("连接中");
        this.tipView.setVisibility(View.VISIBLE);
        this.answerDenyView.setVisibility(View.GONE);
        this.answerAgreeView.setVisibility(View.GONE);
        this.stateView.setVisibility(View.GONE);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                P2PCallActivity.this.showTip("开始通话");
                P2PCallActivity.this.updateLeftButton();
                P2PCallActivity.this.updateRightButton();
                if (!((P2PManager) P2PCallActivity.this.callController).callInfo.isOnlyVoice()) {
                    CallManager signaler = ((P2PManager) P2PCallActivity.this.callController).signaler;
                    signaler.localView.setZOrderMediaOverlay(true);
                    signaler.remoteView.setZOrderMediaOverlay(false);
                    ((P2PManager) P2PCallActivity.this.callController).setSurfaceViewParents(P2PCallActivity.this.smallRenderer, P2PCallActivity.this.fullRenderer);
                }
                P2PCallActivity.this.callGroup.setVisibility(View.VISIBLE);
                P2PCallActivity.this.handler.removeCallbacks(P2PCallActivity.this.updateTimeRunnable);
                P2PCallActivity.this.handler.post(P2PCallActivity.this.updateTimeRunnable);
                P2PCallActivity.this.handler.removeCallbacks(P2PCallActivity.this.hideControlsRunnable);
                P2PCallActivity.this.handler.postDelayed(P2PCallActivity.this.hideControlsRunnable, 10000L);
            }
        }, 3000L);
    }

    @Override
    public void onHangup() {
        this.handler.removeCallbacks(this.updateTimeRunnable);
        showTip("通话已结束");
        scheduleFinish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets finishing before finish, so onStop does not open the floating window.
     * removeCallbacksAndMessages(null) drops the timer, the hide runnables and any duplicate
     * finish posts.
     */
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            P2PCallActivity.this.finishing = true;
            P2PCallActivity.this.handler.removeCallbacksAndMessages(null);
            P2PCallActivity.this.finish();
        }
    };
    public Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            P2PCallActivity.this.tipView.setVisibility(View.GONE);
        }
    };
    /**
     * Stops rescheduling itself as soon as the status is no longer calling. Elapsed seconds are
     * measured from baseStartTime on the elapsedRealtime clock. For example, 3725 s gives hours 1,
     * min 2, seconds 5, shown as "1:02:05"; 65 s has no hour part and shows "01:05".
     */
    public Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (((P2PManager) P2PCallActivity.this.callController).callStatus != CallStatus.calling) {
                return;
            }
            long tp = (SystemClock.elapsedRealtime() - ((P2PManager) P2PCallActivity.this.callController).callInfo.getBaseStartTime()) / 1000;
            int hours = (int) (tp / 3600);
            int min = (int) ((tp % 3600) / 60);
            int seconds = (int) (tp % 60);
            String time = String.format("%s%02d:%02d", hours > 0 ? hours + ":" : "", Integer.valueOf(min), Integer.valueOf(seconds));
            P2PCallActivity.this.callTimeView.setText(time);
            P2PCallActivity.this.handler.postDelayed(P2PCallActivity.this.updateTimeRunnable, 1000L);
        }
    };
    /**
     * Has no effect in voice calls, where the controls always stay visible. In video calls it
     * hides the controls and the caller details.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (((P2PManager) P2PCallActivity.this.callController).callInfo.isOnlyVoice()) {
                return;
            }
            P2PCallActivity.this.callGroup.setVisibility(View.INVISIBLE);
            P2PCallActivity.this.toBackgroundView.setVisibility(View.GONE);
            P2PCallActivity.this.usernameView.setVisibility(View.GONE);
            P2PCallActivity.this.userAvatarView.setVisibility(View.GONE);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the launch from a context that is not an activity.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, P2PCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Looks up the contact by user_id in LitePal. If it is missing or no longer a friend, a toast
     * is shown and nothing else happens. Otherwise it fills the shared callInfo before launching.
     * tempIsCall true with answer false marks an outgoing call that checkPermissionsAndCall will
     * send.
     */
    public static void startCall(Context ctx, boolean isVoice, String id) {
        Contact contact = LitePal.where("user_id = ?", id).findFirst(Contact.class);
        if (contact == null || !contact.isIs_friend()) {
            Toast.makeText(ctx, "已不是好友", Toast.LENGTH_SHORT).show();
            return;
        }
        CallInfo call = P2PManager.instance.callInfo;
        call.setOnlyVoice(isVoice);
        call.setTempIsCall(true);
        call.setAnswer(false);
        call.setMineAvatar(UserSession.getCurrentUser().getAvatar());
        call.setMineCallID(UserSession.getCurrentUser().getId() + "");
        call.setMineName(UserSession.getCurrentUser().getShowName());
        call.setTargetCallId(id);
        call.setTargetAvatar(contact.getUser_avatar());
        call.setTartgetName(contact.getFriend_nick());
        ctx.startActivity(new Intent(ctx, P2PCallActivity.class));
    }

    /**
     * The dialog's confirm data callback schedules finish, so every connection-error alert ends
     * the screen. onDialogEvent is ignored.
     */
    public final void showAlertDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setText(R.id.tv_title, "提示");
        dialog.setText(R.id.tv_content, msg);
        dialog.setConfirmText("知道了");
        dialog.callback = new DialogCallback() {
            @Override
            public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                P2PCallActivity.this.scheduleFinish();
            }

            @Override
            public void onDialogEvent(ConfigurableDialogFragment fragment) {
            }
        };
        dialog.showInActivity(this);
    }

}
