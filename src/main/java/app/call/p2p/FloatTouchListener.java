/*
 * Touch handler for the floating call window that drags it, snaps it to a screen edge on release,
 * and treats a short press as a tap. A down event records the press time. Move events reposition
 * the window under the finger. Up events animate the window to the left or right edge, then call
 * returnToActivity(true) if the press was short. The method returns false, so the view's own touch
 * handling still runs after this listener.
 */
package app.call.p2p;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talravia.jtchat.owt.P2PFloatWindowServer;

public class FloatTouchListener implements View.OnTouchListener {
    public final P2PFloatWindowServer service;
    /**
     * elapsedRealtime of the last ACTION_DOWN, increased by one per move event, used on release to
     * decide whether the press counts as a tap.
     */
    public long pressStartTime = 0;

    public FloatTouchListener(P2PFloatWindowServer service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        new StringBuilder().append("onTouch: ")
                .append(event.getAction())
                .toString();
        int action = event.getAction();
        float x = event.getRawX();
        float y = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                int newX;
                // 松手后贴靠到屏幕左边或右边
                if (x >= service.screenWidth / 2) {
                    newX = service.screenWidth - service.layoutParams.width;
                } else {
                    newX = 0;
                }
                new StringBuilder().append("onTouch() called with: ")
                        .append(x).append("   ").append(y).append("   ")
                        .append(service.screenWidth).append("   ").append(newX).append("   ")
                        .append(service.layoutParams.width).append("   ").append(service.layoutParams.x).append("   ").append(service.layoutParams.y).toString();
                P2PFloatWindowServer.animateWindowTo(service, newX, service.layoutParams.y);
                // Each move event added one to pressStartTime, so moves shorten the measured
                // press. A down at 1000, three moves and an up at 1102 give 1102 − 1003 = 99,
                // which counts as a tap.
                if (SystemClock.elapsedRealtime() - pressStartTime <= 100) {
                    service.returnToActivity(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the window on the raw touch point and subtracts the status bar height,
                // because raw coordinates include the status bar.
                P2PFloatWindowServer.animateWindowTo(service, (int) (event.getRawX() - service.floatView.getWidth() / 2), (int) event.getRawY() - service.floatView.getHeight() / 2 - service.getStatusBarHeight(service.getBaseContext()));
                pressStartTime += 1;
                break;
        }
        return false;
    }
}
