/*
 * Produces one frame of a decelerating fling for a LoopView each time it runs, keeping its
 * velocity between runs. Each run shifts totalScrollY by an amount proportional to the velocity,
 * moves the velocity 20 closer to zero, and posts a redraw message. Once the velocity is within 20
 * of zero, it posts a delayed RESET_TEXT, calls cancelFuture, and posts MESSAGE_SCROLL_LOOP.
 */
package com.talravia.jtchat.base.dialog.loopview.internal;

import com.talravia.jtchat.base.dialog.loopview.LoopView;

/**
 * 滚动 Runnable
 */
public final class FlingRunnable implements Runnable {

    public final LoopView loopView;

    public final float initialVelocity;      // 初始速度
    //当前速度
    public float velocity = Integer.MAX_VALUE;

    public FlingRunnable(LoopView loopView, float initialVelocity) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
    }

    @Override
    public final void run() {
        // On the first run only, the starting speed is clamped to 2000 in either direction, so
        // -3500 becomes -2000.
        if (velocity == Integer.MAX_VALUE) {
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    velocity = 2000F;
                } else {
                    velocity = -2000F;
                }
            } else {
                velocity = initialVelocity;
            }
        }

        if (Math.abs(velocity) >= 0F && Math.abs(velocity) <= 20F) {
            loopView.handler.sendEmptyMessageDelayed(LoopHandler.RESET_TEXT, 60L);
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(LoopHandler.MESSAGE_SCROLL_LOOP);
            return;
        }
        // The distance is velocity × 10 / 1000, truncated. At 2000 that moves 20 units per run,
        // and at 25 it moves 0.
        int i = (int) ((velocity * 10F) / 1000F);    // 本次运动的距离
        loopView.totalScrollY -= i;     // 改变 Y 轴滚动
        // Without looping, the offset is pinned at the first or last item. The velocity is set to
        // ±40, which becomes ±20 after this run's decay, so the next run lands in the stop band
        // and ends the fling.
        if (!loopView.isLoop) {
            float itemHeight = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
            if (loopView.totalScrollY <= (int) ((-loopView.initPosition) * itemHeight)) {
                velocity = 40F;
                loopView.totalScrollY = (int) ((-loopView.initPosition) * itemHeight);
            } else if (loopView.totalScrollY >= (int) ((loopView.items.size() - 1 - loopView.initPosition) * itemHeight)) {
                loopView.totalScrollY = (int) ((loopView.items.size() - 1 - loopView.initPosition) * itemHeight);
                velocity = -40F;
            }
        }
        // Each run decays the velocity by 20 toward zero. Starting from 2000, it takes 99 runs to
        // reach 20.
        if (velocity < 0F) {
            velocity = velocity + 20F;
        } else {
            velocity = velocity - 20F;
        }
        loopView.handler.sendEmptyMessage(LoopHandler.WHAT_INVALIDATE_LOOP_VIEW);
    }

}
