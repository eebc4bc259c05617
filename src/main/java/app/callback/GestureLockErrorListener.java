/*
 * Shows a red warning on the gesture lock setup screen's state text once the gesture view reports
 * that its error limit has been reached.
 */
package app.callback;

import android.graphics.Color;

import com.talravia.jtchat.activity.GestureLockSetActivity;

import app.view.misc.gesture.lock.GestureErrorCallback;

public class GestureLockErrorListener implements GestureErrorCallback {

    public final GestureLockSetActivity activity;

    public GestureLockErrorListener(GestureLockSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorLimitReached() {
        activity.stateText.setTextColor(Color.RED);
        activity.stateText.setText("错误次数过多，请稍后再试!");
    }
}
