/*
 * Gives a CoordinatorLayout a pluggable check that runs before touch interception. The listener
 * sees every event first; when it returns true, this layout does not intercept, so the child under
 * the finger gets the gesture. With no listener set, the layout keeps the default
 * CoordinatorLayout behaviour.
 */
package com.talravia.jtchat.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class MyCoordLayout extends CoordinatorLayout {
    public MyCoordLayout.OnInterceptTouchListener touchListener;

    public void setOnInterceptTouchEvent(MyCoordLayout.OnInterceptTouchListener listener) {
        this.touchListener = listener;
    }

    public MyCoordLayout(Context context) {
        this(context, null);
    }

    public MyCoordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCoordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            boolean isCancel = touchListener.onInterceptTouch(ev);
            String msg = "onInterceptTouchEvent() called with: ev = [" + ev + "]" + isCancel;
            // True forces false, so a child view such as the map keeps the whole gesture; false
            // falls back to the default interception logic.
            return isCancel ? false : super.onInterceptTouchEvent(ev);

        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(MotionEvent ev);
    }
}
