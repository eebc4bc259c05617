/*
 * A TextView that starts a countdown in seconds on each click. performClick saves the current
 * text, disables the view and posts the view itself as a Runnable. run then re-posts itself every
 * second until the count reaches zero or stop has been called, and at that point restores the
 * saved text and re-enables the view.
 */
package com.talravia.jtchat.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public final class CountdownView extends TextView implements Runnable {
    public int totalTime = 90;  //总时间
    public int remainingSeconds;
    public boolean isCancel;
    public CharSequence originalText;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is made clickable on attach so that taps reach performClick.
        setClickable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }


    @Override
    public boolean performClick() {
        boolean isPerform = super.performClick();
        originalText = getText();
        setEnabled(false);
        remainingSeconds = totalTime;
        // The first tick runs at once, so with totalTime 90 the text shows 89 straight away, 0
        // after 89 seconds, and the saved text one second later.
        post(this);
        return isPerform;
    }

    @Override
    public void run() {
        if (remainingSeconds == 0 || isCancel){
            setText(originalText);
            setEnabled(true);
            // stop only takes effect at the next tick, up to a second later. The flag is reset
            // here so the next click counts down normally.
            isCancel = false;
            return;
        }
        remainingSeconds--;
        setText(remainingSeconds + "\tS");
        postDelayed(this, 1000);
    }

    public void stop() {
        isCancel = true;
    }

    /**
     * Takes effect from the next click on, since remainingSeconds is copied from totalTime only in
     * performClick.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
