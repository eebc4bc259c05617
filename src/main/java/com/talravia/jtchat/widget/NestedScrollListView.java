package com.talravia.jtchat.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import e.j.m.h_2;
import e.j.m.i_2;
import e.j.m.s;

/**
 * Every nested-scrolling call below goes straight to nestedHelper, so this view keeps no scroll
 * state of its own.
 */
public class NestedScrollListView extends ListView implements h_2 {
    public final i_2 nestedHelper;

    public NestedScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper has to exist before the call below, because the setNestedScrollingEnabled
        // override reads nestedHelper.
        nestedHelper = new i_2(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This runs only on API 21 and up; below that the enabled flag keeps the helper's
            // default.
            setNestedScrollingEnabled(true);
        }
    }

    // h_2 implementation
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.a(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.a(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.a(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.a(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.a();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.d;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        i_2 helper = nestedHelper;
        // The helper call runs only when the flag was already on, and it runs before the new value
        // is stored.
        if (helper.d) {
            s.H(helper.c);
        }
        helper.d = enabled;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.a(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.d(0);
    }
}
