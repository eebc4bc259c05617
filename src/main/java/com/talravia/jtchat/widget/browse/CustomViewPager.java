/*
 * A ViewPager whose swipe handling depends on pagingEnabled, which is false by default; callers
 * must call setIsPagingEnabled(true) for normal swiping, while setCurrentItem works in both
 * states.
 */
package com.talravia.jtchat.widget.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public boolean pagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, both touch methods return false, so the pager neither takes nor
        // consumes gestures and they stay with its children or parents.
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setIsPagingEnabled(boolean b) {
        pagingEnabled = b;
    }
}
