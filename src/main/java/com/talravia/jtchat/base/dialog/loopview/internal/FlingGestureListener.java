/*
 * Forwards each fling from a GestureDetector to the owning LoopView. Only the vertical velocity is
 * passed on, and the horizontal velocity is dropped.
 */
package com.talravia.jtchat.base.dialog.loopview.internal;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talravia.jtchat.base.dialog.loopview.LoopView;

/**
 * 滑动手势
 */
public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final LoopView loopView;

    public FlingGestureListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 划走手势，处理一下
        loopView.fling(velocityY);
        // Returning true reports the fling as consumed.
        return true;
    }

}
