/*
 * Runs LoopView updates on the handler's thread. The scroll runnables post message codes here
 * rather than calling the view directly. Depending on the code, it redraws the view, starts a
 * FLING smooth scroll, or reports the selected item.
 */
package com.talravia.jtchat.base.dialog.loopview.internal;

import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.base.dialog.loopview.LoopView;

/**
 * 事件处理
 */
public final class LoopHandler extends Handler {

    public final LoopView loopView;

    public LoopHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    public static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;
    public static final int MESSAGE_SCROLL_LOOP = 2000;
    public static final int RESET_TEXT = 2001;
    public static final int SELECT_ITEM = 3000;

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE_LOOP_VIEW:
                loopView.invalidate();
                break;
            case MESSAGE_SCROLL_LOOP:
                // Drops a pending RESET_TEXT, such as the delayed one FlingRunnable posts, before
                // the snap scroll begins.
                removeMessages(RESET_TEXT);
                loopView.smoothScroll(LoopView.Action.FLING);
                break;
            case SELECT_ITEM:
                loopView.onItemSelected();
                break;
        }
    }

}
