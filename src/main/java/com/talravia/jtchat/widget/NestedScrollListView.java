/*
 * Makes a ListView act as a nested-scrolling child, so a scrolling parent can share its scroll and
 * fling events. Each NestedScrollingChild method forwards to one NestedScrollingChildHelper made
 * in the constructor, which keeps the enabled flag and the current parent. Starting and stopping a
 * nested scroll always use the touch scroll type.
 */
package com.talravia.jtchat.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedScrollListView extends ListView implements NestedScrollingChild {
    /**
     * Holds the enabled flag and the parent that startNestedScroll finds; every interface method
     * reads or changes this one helper, so it must be set before any of them runs.
     */
    public final NestedScrollingChildHelper nestedHelper;

    public NestedScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedHelper = new NestedScrollingChildHelper(this);
        // Below Lollipop the flag stays at the helper's default of off, so startNestedScroll finds
        // no parent and the dispatch calls return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
    }

    // NestedScrollingChild implementation
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Returns true only when a parent took part; consumed then holds how much of dx and dy the
        // parent used, which the caller should subtract before scrolling itself.
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The helper stops a running nested scroll only when the flag was already on, and does so
        // before the new value is stored.
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Always starts a touch-type nested scroll, and stopNestedScroll below ends that same
        // type, so a parent never sees a non-touch scroll from this view.
        return nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
