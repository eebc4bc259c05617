package com.talravia.jtchat.voip;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.talravia.webrtc.CallSession;
import com.talravia.webrtc.EnumType;
import com.talravia.webrtc.SkyEngineKit;
import com.talravia.webrtc.permission.Permissions;

import app.config.SkyEngineConfig;

import common.util.ApiClient;

import java.util.UUID;

import org.litepal.LitePal;
import org.webrtc.SurfaceViewRenderer;

/**
 * The screen of a one-to-one call of the call engine: places the call or shows the incoming one,
 * answers, refuses, cancels or hangs up, mutes, switches the speaker or camera, and shows the
 * video and the call time.
 */
public class CallSingleActivity extends AppCompatActivity implements View.OnClickListener, CallSession.CallSessionCallback {

    public static final String EXTRA_TARGET = "targetId";
    public static final String EXTRA_OUTGOING = "isOutGoing";
    public static final String EXTRA_AUDIO_ONLY = "audioOnly";

    public String targetId;
    public boolean outgoing;
    public boolean audioOnly;
    public CallSession session;
    public boolean muted;
    public boolean cameraOff;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout fullRenderer;
    public LinearLayout smallRenderer;
    public ImageView avatarView;
    public TextView nameView;
    public TextView stateView;
    public TextView tipView;
    public TextView timeView;
    public TextView switchLeftView;
    public TextView switchRightView;
    public TextView answerAgreeView;
    public TextView answerDenyView;
    public Group callGroup;

    /** Places a call from a screen. */
    public static void start(Context context, String targetId, boolean isOutgoing, boolean audioOnly) {
        context.startActivity(intent(context, targetId, isOutgoing, audioOnly));
    }

    /** Opens the screen of an incoming call from outside an activity. */
    public static void openActivity(Context context, String targetId, boolean isOutgoing, boolean audioOnly) {
        // NEW_TASK is required when the context is not an activity, such as a service that
        // received the call.
        context.startActivity(intent(context, targetId, isOutgoing, audioOnly).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static Intent intent(Context context, String targetId, boolean isOutgoing, boolean audioOnly) {
        return new Intent(context, CallSingleActivity.class).putExtra(EXTRA_TARGET, targetId)
                .putExtra(EXTRA_OUTGOING, isOutgoing).putExtra(EXTRA_AUDIO_ONLY, audioOnly);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows over the lock screen and keeps the screen on, as the P2P call screen does.
        getWindow().addFlags(6815872);
        setContentView(R.layout.activity_p2p_call);
        targetId = getIntent().getStringExtra(EXTRA_TARGET);
        // Both extras default to true when missing, which means an outgoing, audio-only call.
        outgoing = getIntent().getBooleanExtra(EXTRA_OUTGOING, true);
        audioOnly = getIntent().getBooleanExtra(EXTRA_AUDIO_ONLY, true);

        fullRenderer = findViewById(R.id.full_renderer);
        smallRenderer = findViewById(R.id.small_renderer);
        avatarView = findViewById(R.id.iv_user_avatar);
        nameView = findViewById(R.id.tv_username);
        stateView = findViewById(R.id.tv_state);
        tipView = findViewById(R.id.tv_tip);
        timeView = findViewById(R.id.tv_call_time);
        switchLeftView = findViewById(R.id.tv_switch_left);
        switchRightView = findViewById(R.id.tv_switch_right);
        answerAgreeView = findViewById(R.id.tv_answer_agree);
        answerDenyView = findViewById(R.id.tv_answer_deny);
        callGroup = findViewById(R.id.group_call);
        findViewById(R.id.tv_to_background).setVisibility(View.GONE);
        answerAgreeView.setOnClickListener(this);
        answerDenyView.setOnClickListener(this);
        switchLeftView.setOnClickListener(this);
        switchRightView.setOnClickListener(this);
        findViewById(R.id.tv_call_end).setOnClickListener(this);

        // The name and avatar come from the locally stored contact; an unknown target shows its
        // raw id.
        Contact contact = LitePal.where("user_id = ?", targetId).findFirst(Contact.class);
        if (contact != null) {
            // The friend nickname wins; an empty one falls back to the user name.
            nameView.setText(TextUtils.isEmpty(contact.getFriend_nick()) ? contact.getUser_name() : contact.getFriend_nick());
            ApiClient.loadAvatar(avatarView, contact.getUser_avatar());
        } else {
            nameView.setText(targetId);
        }
        switchLeftView.setText(audioOnly ? "静音" : "切换摄像头");
        switchRightView.setText(audioOnly ? "免提" : "关闭摄像头");

        // Video calls also need the camera.
        String[] permissions = audioOnly ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        Permissions.request(this, permissions, result -> {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startSession();
            } else {
                Toast.makeText(this, audioOnly ? "获取系统麦克风权限被拒绝！" : "获取系统相机和麦克风权限被拒绝！", Toast.LENGTH_SHORT).show();
                // An incoming call was already set up by the engine, so it is refused and hung up;
                // an outgoing one has not been placed yet.
                if (!outgoing && SkyEngineKit.isInit() && SkyEngineKit.Instance().getCurrentSession() != null) {
                    SkyEngineKit.Instance().getCurrentSession().sendRefuse();
                    SkyEngineKit.Instance().getCurrentSession().hangup();
                }
                finish();
            }
        });
    }

    public void startSession() {
        // The engine must be initialised before its instance is read.
        SkyEngineKit.init(new SkyEngineConfig());
        SkyEngineKit kit = SkyEngineKit.Instance();
        // Only outgoing calls are placed here; an incoming call uses the session the engine
        // already holds. A false result is shown as being in a call.
        if (outgoing && !kit.startOutCall(this, UUID.randomUUID().toString(), targetId, audioOnly)) {
            Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        session = kit.getCurrentSession();
        // Without a live session, for instance when an incoming call has already ended, there is
        // nothing to show.
        if (session == null || session.getState() == EnumType.CallState.Idle) {
            finish();
            return;
        }
        // From here on, the session reports state changes, video and the end of the call to this
        // screen.
        session.callback = this;
        if (session.localRenderer != null) {
            // The own preview fills the screen until the remote video arrives.
            show(session.localRenderer, fullRenderer);
        }
        // Applies the current state at once, because changes made before the callback was set were
        // not seen.
        didChangeState(session.getState());
    }

    public void show(SurfaceViewRenderer renderer, LinearLayout parent) {
        // A view can have only one parent, so the renderer is detached from the previous one
        // first.
        if (renderer.getParent() != null) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        parent.removeAllViews();
        parent.addView(renderer);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the session has started, or after it could not start, are ignored.
        if (session == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_answer_agree) {
            session.joinHome();
        } else if (id == R.id.tv_answer_deny || id == R.id.tv_call_end) {
            // The ringing side refuses and the calling side cancels; in every case the session is
            // then hung up.
            if (session.getState() == EnumType.CallState.Incoming) {
                session.sendRefuse();
            } else if (session.getState() == EnumType.CallState.Outgoing) {
                session.sendCancel();
            }
            session.hangup();
        } else if (id == R.id.tv_switch_left) {
            if (audioOnly) {
                muted = !muted;
                session.setAudioEnabled(!muted);
                switchLeftView.setSelected(muted);
            } else {
                session.switchCamera();
            }
        } else if (id == R.id.tv_switch_right) {
            if (audioOnly) {
                // The button's selected state itself holds whether the speaker is on.
                switchRightView.setSelected(!switchRightView.isSelected());
                session.setSpeakerOn(switchRightView.isSelected());
            } else {
                cameraOff = !cameraOff;
                session.setVideoEnabled(!cameraOff);
                switchRightView.setSelected(cameraOff);
            }
        }
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
        switch (state) {
            case Outgoing:
                stateView.setText("呼叫中...");
                answerAgreeView.setVisibility(View.GONE);
                answerDenyView.setVisibility(View.VISIBLE);
                // The in-call controls stay hidden until connecting starts.
                callGroup.setVisibility(View.INVISIBLE);
                break;
            case Incoming:
                stateView.setText("邀请你进行" + (audioOnly ? "语音" : "视频") + "通话");
                answerAgreeView.setVisibility(View.VISIBLE);
                answerDenyView.setVisibility(View.VISIBLE);
                callGroup.setVisibility(View.INVISIBLE);
                break;
            case Connecting:
                stateView.setText("连接中");
                answerAgreeView.setVisibility(View.GONE);
                answerDenyView.setVisibility(View.GONE);
                callGroup.setVisibility(View.VISIBLE);
                break;
            case Connected:
                stateView.setText("通话中");
                answerAgreeView.setVisibility(View.GONE);
                answerDenyView.setVisibility(View.GONE);
                callGroup.setVisibility(View.VISIBLE);
                // Removing first keeps a repeated Connected from starting a second timer.
                handler.removeCallbacks(updateTime);
                handler.post(updateTime);
                break;
            default:
                break;
        }
    }

    @Override
    public void didRingBack() {
        stateView.setText("对方已响铃，等待接听...");
    }

    @Override
    public void didReceiveRemoteVideo(SurfaceViewRenderer renderer) {
        // The own preview moves to the small window and is drawn above the remote video.
        if (session.localRenderer != null) {
            session.localRenderer.setZOrderMediaOverlay(true);
            show(session.localRenderer, smallRenderer);
        }
        show(renderer, fullRenderer);
    }

    @Override
    public void didChangeMode(boolean audioOnly) {
        // Calls only change to voice here, so the renderers are dropped and the buttons relabelled
        // for mute and speaker.
        this.audioOnly = audioOnly;
        fullRenderer.removeAllViews();
        smallRenderer.removeAllViews();
        switchLeftView.setText("静音");
        switchRightView.setText("免提");
        tipView.setVisibility(View.VISIBLE);
        tipView.setText("已切换为语音通话");
    }

    @Override
    public void didCallEndWithReason(String reason) {
        handler.removeCallbacks(updateTime);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(reason != null ? reason : "通话已结束");
        // The reason stays readable for 1.5 s before the screen closes.
        handler.postDelayed(this::finish, 1500L);
    }

    /** The call time, "mm:ss" under an hour, "h:mm:ss" from then on, updated every second. */
    public final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the call is no longer connected.
            if (session == null || session.getState() != EnumType.CallState.Connected) {
                return;
            }
            // getStartTime is subtracted from elapsedRealtime, so it must come from the same
            // clock.
            long s = (SystemClock.elapsedRealtime() - session.getStartTime()) / 1000;
            // For example, 3725 s shows as 1:02:05 and 125 s as 02:05.
            timeView.setText(s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                    : String.format("%02d:%02d", s / 60, s % 60));
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onDestroy() {
        // Drops the pending timer tick and the delayed finish, so nothing runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // The callback is cleared only if it still points here, so a newer screen on the same
        // session keeps its own.
        if (session != null && session.callback == this) {
            session.callback = null;
        }
        super.onDestroy();
    }
}
