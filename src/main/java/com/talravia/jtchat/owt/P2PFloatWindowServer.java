/*
 * Android service that shows an in-call overlay window on top of other apps while a P2P call goes
 * on in the background. onStartCommand registers the service as the call manager's listener and
 * builds the overlay, either a small video renderer or a voice icon with a timer, chosen by
 * onlyVoice. It then adds the overlay and calls updateFloatWindow, which maps the manager's
 * current call status onto the overlay. Later call events arrive through the CallUiListener
 * callbacks, and each ending event goes to onHangup, which marks the call ended and hides the
 * window a second later. All work runs on one main-thread handler, and onDestroy clears its
 * pending tasks along with the overlay.
 */
package com.talravia.jtchat.owt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;

import app.call.p2p.CallUiListener;
import app.call.p2p.ConnectStatus;
import app.call.p2p.FloatTouchListener;
import app.call.p2p.FloatVisibilityTask;
import app.call.p2p.P2PEvents;
import app.call.p2p.P2PManager;
import app.chat.helper.ChatHelper;

public class P2PFloatWindowServer extends Service implements CallUiListener {

    public Handler handler;
    public P2PEvents callManager;
    public int screenWidth;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    public LinearLayout smallRendererView;
    public LinearLayout voiceLayout;
    public ImageView voiceImage;
    public TextView voiceTimeText;

    /**
     * Shows the elapsed call time and reschedules itself every second until it is removed. For
     * example, 3725 s gives hour 1, minute 125/60 = 2 and second 5, shown as 1:02:05, while 125 s
     * gives 02:05 with no hour part.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            long time = (SystemClock.elapsedRealtime() - ((P2PManager) callManager).callInfo.getBaseStartTime()) / 1000L;
            int hour = (int) (time / 3600);
            int minute = (int) (time % 3600) / 60;
            int second = (int) (time % 60);
            String timeStr = (hour > 0 ? "" + hour + ":" : "") + String.format("%02d:%02d", minute, second);
            voiceTimeText.setText(timeStr);
            handler.postDelayed(timerTask, 1000);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, P2PFloatWindowServer.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler uses the main looper, so the timer, the delayed state changes and the window
        // moves all touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        callManager = P2PManager.instance;
        ((P2PManager) callManager).listener = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and above require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not touch modal lets touches outside the overlay reach the windows behind it, and not
        // focusable leaves key input and the soft keyboard with other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        LayoutInflater inflater = LayoutInflater.from(this);
        floatView = inflater.inflate(R.layout.layout_p2p_call, null);
        smallRendererView = floatView.findViewById(R.id.small_renderer);
        voiceLayout = floatView.findViewById(R.id.ll_voice);
        voiceImage = floatView.findViewById(R.id.iv_voice_img);
        voiceTimeText = floatView.findViewById(R.id.tv_voice_time);
        // 设置图片宽高值
        if (((P2PManager) callManager).callInfo.isOnlyVoice()) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            smallRendererView.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
        } else {
            smallRendererView.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            // The video size keeps a 9:16 portrait box capped at 90x160 dp. For example, a 1080 px
            // wide screen at density 3 gives width min(360, 270) = 270 and height min(480, 480) =
            // 480.
            layoutParams.width = Math.min(screenWidth / 3, dpToPx(90));
            layoutParams.height = Math.min(layoutParams.width * 16 / 9, dpToPx(160));
        }
        new StringBuilder("initFloatWindow() called")
                .append(layoutParams.width).append("   ").append(layoutParams.height).toString();
        // 设置View的触摸监听器
        floatView.setOnTouchListener(new FloatTouchListener(this));
        // The view must be added before updateFloatWindow runs, because updateViewLayout works
        // only on a view already attached to the window manager.
        windowManager.addView(floatView, layoutParams);
        updateFloatWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    public void updateFloatWindow() {
        // With LEFT|TOP gravity, an x equal to the screen width pushes the window to the right
        // edge, at the top.
        layoutParams.x = getResources().getDisplayMetrics().widthPixels;
        layoutParams.y = 0;
        new StringBuilder("initFloatWindow() called")
                .append(layoutParams.width).append("   ").append(layoutParams.height).append("   ").toString();
        try {
            // A failure here is only printed, so the status handling below still runs.
            windowManager.updateViewLayout(floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a successful server connection, the overlay shows a short toast, hides itself
        // after one second and skips the status switch.
        if (((P2PManager) callManager).connectStatus != ConnectStatus.connectSuccess) {
            Toast.makeText(this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new FloatVisibilityTask(this, false), 1000);
            return;
        }
        // Maps the call status ordinal onto the overlay. Ordinals 1 and 2 show the green waiting
        // state, with ordinal 1 attaching the renderer instead for video. Ordinal 3 resumes a
        // connected call, and any other value is treated as a hang-up. The second argument of
        // updateCallMode is false only for ordinal 2.
        switch (((P2PManager) callManager).callStatus.ordinal()) {
            case 1:
                ChatHelper.getInstance().getChatService().updateCallMode(((P2PManager) callManager).callInfo.isOnlyVoice(), true);
                if (((P2PManager) callManager).callInfo.isOnlyVoice()) {
                    updateCallState(1);
                } else {
                    ((P2PManager) callManager).setSurfaceViewParents(smallRendererView, null);
                }
                break;
            case 2:
                ChatHelper.getInstance().getChatService().updateCallMode(((P2PManager) callManager).callInfo.isOnlyVoice(), false);
                updateCallState(1);
                break;
            case 3:
                ChatHelper.getInstance().getChatService().updateCallMode(((P2PManager) callManager).callInfo.isOnlyVoice(), true);
                onCallConnected();
                break;
            default:
                onHangup();
                break;
        }
    }

    /**
     * Sets the voice overlay for three states: 1 is green with empty text, 2 is the accent colour
     * with the timer running, and 3 is red with the end text and the timer stopped. Any other
     * value changes nothing. setImageTintList needs API 21, which is why NewApi is suppressed.
     */
    @SuppressLint("NewApi")
    public final void updateCallState(int state) {
        if (state == 3) {
            voiceImage.setImageTintList(getResources().getColorStateList(R.color.red));
            voiceTimeText.setText("通话结束");
            voiceTimeText.setTextColor(getResources().getColor(R.color.red));
            handler.removeCallbacks(timerTask);
        } else if (state == 2) {
            voiceImage.setImageTintList(getResources().getColorStateList(R.color.colorAccent));
            voiceTimeText.setTextColor(getResources().getColor(R.color.colorAccent));
            // Removing the callback before posting keeps only one timer chain running if state 2
            // is set twice.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        } else if (state == 1) {
            voiceImage.setImageTintList(getResources().getColorStateList(R.color.green));
            voiceTimeText.setText("");
            voiceTimeText.setTextColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting floatView to null also makes any pending WindowMoveTask stop at its null check.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        // Drops the timer, the delayed hide and any move tasks, so none of them runs after the
        // service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rounds to the nearest pixel: 90 dp at density 3 gives 270.5, which the cast truncates to
     * 270.
     */
    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is absent, and getDimensionPixelSize then throws Resources.NotFoundException.
     */
    public final int getStatusBarHeight(Context appcontext) {
        Resources res = appcontext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(id);
    }

    @Override
    public void onCallStart() {
        onHangup();
    }

    /**
     * Waits three seconds before starting the voice timer or moving the video renderer, and shows
     * placeholder text for voice calls in the meantime. Here the renderer is passed as the second
     * argument of setSurfaceViewParents, whereas ordinal 1 in updateFloatWindow passes it as the
     * first.
     */
    @Override
    public void onCallConnected() {
        if (((P2PManager) callManager).callInfo.isOnlyVoice()) {
            voiceTimeText.setText("连接中");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((P2PManager) callManager).callInfo.isOnlyVoice()) {
                    updateCallState(2);
                } else {
                    ((P2PManager) callManager).setSurfaceViewParents(null, smallRendererView);
                }
            }
        }, 3000);
    }

    @Override
    public void onStreamReady() {

    }

    /**
     * Every ending callback, and onCallStart too, comes through here: the call is marked ended,
     * then shown for one second before FloatVisibilityTask hides the overlay.
     */
    @Override
    public void onHangup() {
        updateCallState(3);
        handler.postDelayed(new FloatVisibilityTask(this, false), 1000);
    }

    @Override
    public void onCancel() {
        onHangup();
    }

    @Override
    public void onDenied() {
        onHangup();
    }

    @Override
    public void onOffline() {
        onHangup();
    }

    @Override
    public void onBusy() {
        onHangup();
    }

    @Override
    public void onConnectState(ConnectStatus state) {

    }

    /**
     * Opens the call screen or the main activity, then stops this service, whose onDestroy removes
     * the overlay.
     */
    public void returnToActivity(boolean isOpenCallPage) {
        if (isOpenCallPage) {
            P2PCallActivity.start(this);
        } else {
            MainActivity.startForBackground2(this);
        }
        this.stopSelf();
    }

    /**
     * Moves the overlay toward a target over several runs. Each run covers 1/steps of the
     * remaining distance and posts the next run durationMs later. Integer division truncates, so
     * the final step snaps to the exact target; from x 0 to 100 in 5 steps the positions are 20,
     * 40, 60, 80, then 100.
     */
    public class WindowMoveTask implements Runnable {
        public int steps = 1;
        public int targetX;

        public int targetY;

        public long durationMs;

        public WindowMoveTask(int steps, int targetX, int targetY, long durationMs) {
            this.steps = steps;
            this.targetX = targetX;
            this.targetY = targetY;
            this.durationMs = durationMs;
        }

        @Override
        public void run() {
            // A run with zero steps or a removed view ends the chain. A failed layout update also
            // ends it, since the next run is posted only after a successful update.
            if (this.steps > 0 && floatView != null) {
                if (this.steps == 1) {
                    layoutParams.x = this.targetX;
                    layoutParams.y = this.targetY;
                } else {
                    layoutParams.x += (this.targetX - layoutParams.x) / this.steps;
                    layoutParams.y += (this.targetY - layoutParams.y) / this.steps;
                }
                try {
                    windowManager.updateViewLayout(floatView, layoutParams);
                    handler.postDelayed(new WindowMoveTask(this.steps - 1, this.targetX, this.targetY, this.durationMs), this.durationMs);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Uses five steps 10 ms apart, so the move finishes about 40 ms after the first update.
     */
    public static void animateWindowTo(P2PFloatWindowServer window, int x, int y) {
        window.handler.post(window.new WindowMoveTask(5, x, y, 10));
    }
}
