/*
 * Moves a LoopView toward a target offset by a tenth of the remaining distance on each run, so the
 * motion slows near the end. Each run adds one step to totalScrollY and posts a redraw. When
 * nothing remains, it calls cancelFuture and posts SELECT_ITEM.
 */
package com.talravia.jtchat.base.dialog.loopview.internal;

import com.talravia.jtchat.base.dialog.loopview.LoopView;

/**
 * 滑动 Runnable
 */
public final class ScrollRunnable implements Runnable {

    public final LoopView loopView;

    public int totalDistance = 0;
    /**
     * Integer.MAX_VALUE means the first run has not yet copied totalDistance in.
     */
    public int remaining = Integer.MAX_VALUE;
    public int step = 0;

    public ScrollRunnable(LoopView loopView, int totalDistance) {
        this.loopView = loopView;
        this.totalDistance = totalDistance;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = totalDistance;
        }
        // Truncates toward zero, so 35 remaining gives a step of 3. Any magnitude below 10 gives
        // 0, and the tail is then covered by steps of ±1.
        step = (int) (remaining * 0.1F);   // 取剩余距离的 10%
        if (step == 0) {      // 到了最后一步
            if (remaining < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        if (Math.abs(remaining) <= 0) {    // 控制精度
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(LoopHandler.SELECT_ITEM);
        } else {
            loopView.totalScrollY += step;
            loopView.handler.sendEmptyMessage(LoopHandler.WHAT_INVALIDATE_LOOP_VIEW);
            remaining -= step;
        }
    }

}
