package com.talravia.jtchat.base.dialog.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talravia.jtchat.base.dialog.loopview.internal.FlingGestureListener;
import com.talravia.jtchat.base.dialog.loopview.internal.FlingRunnable;
import com.talravia.jtchat.base.dialog.loopview.internal.LoopHandler;
import com.talravia.jtchat.base.dialog.loopview.internal.ScrollRunnable;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择器: items drawn on a turning wheel, the middle one between the two lines is selected.
 * Scrolling, flinging and settling run on a timer (FlingRunnable, ScrollRunnable) that moves
 * totalScrollY and redraws through the LoopHandler; once it settles the listener gets the index.
 */
public class LoopView extends View {

    public enum Action {
        CLICK, FLING, DAGGLE
    }

    public List<String> items;
    public int totalScrollY;
    public int initPosition = -1;
    public boolean isLoop = true;
    public float lineSpacingMultiplier = 2.0F;
    public int maxTextWidth;
    public int maxTextHeight;
    public int itemsVisible = 7;
    public final LoopHandler handler = new LoopHandler(this);
    public OnItemSelectedListener listener;

    public final GestureDetector gestureDetector;
    public final ScheduledExecutorService executor = newExecutor();
    public ScheduledFuture<?> future;
    public final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect tempRect = new Rect();
    public int halfCircumference;
    public int radius;
    public int firstLineY;
    public int secondLineY;
    public float previousY;
    public long startTime;

    public LoopView(Context context) {
        this(context, null);
    }

    private static ScheduledExecutorService newExecutor() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        pool.setKeepAliveTime(1, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        outerPaint.setColor(0xffafafaf);
        outerPaint.setTextSize(textSize);
        centerPaint.setColor(0xff313131);
        centerPaint.setTextSize(textSize);
        linePaint.setColor(0xffc5c5c5);
    }

    public void setItems(List<String> items) {
        this.items = items;
        remeasure();
        requestLayout();
        invalidate();
    }

    /**
     * The item shown in the middle before any scrolling.
     */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Index of the item in the middle, e.g. with initPosition 3 and one item scrolled up it is 4.
     */
    public int getSelectedItem() {
        float itemHeight = lineSpacingMultiplier * maxTextHeight;
        int index = initPosition + (itemHeight == 0 ? 0 : Math.round(totalScrollY / itemHeight));
        return isLoop ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(items.size() - 1, index));
    }

    public void remeasure() {
        maxTextWidth = 0;
        maxTextHeight = 0;
        for (String item : items) {
            centerPaint.getTextBounds(item, 0, item.length(), tempRect);
            maxTextWidth = Math.max(maxTextWidth, tempRect.width());
        }
        // Every line is as tall as a line of Chinese text.
        centerPaint.getTextBounds("星期", 0, 2, tempRect);
        maxTextHeight = tempRect.height();
        halfCircumference = (int) (maxTextHeight * lineSpacingMultiplier * (itemsVisible - 1));
        radius = (int) (halfCircumference / Math.PI);
        firstLineY = (int) ((2 * radius - lineSpacingMultiplier * maxTextHeight) / 2.0F);
        secondLineY = (int) ((2 * radius + lineSpacingMultiplier * maxTextHeight) / 2.0F);
        if (initPosition == -1) {
            initPosition = isLoop ? (items.size() + 1) / 2 : 0;
        }
    }

    /**
     * Settles on the nearest item (FLING, DAGGLE) or scrolls the tapped item to the middle (CLICK,
     * offset already set by onTouchEvent).
     */
    public void smoothScroll(Action action) {
        smoothScroll(action, 0);
    }

    public void smoothScroll(Action action, int offset) {
        cancelFuture();
        if (action == Action.FLING || action == Action.DAGGLE) {
            float itemHeight = lineSpacingMultiplier * maxTextHeight;
            offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
            offset = offset > itemHeight / 2.0F ? (int) (itemHeight - offset) : -offset;
        }
        future = executor.scheduleWithFixedDelay(new ScrollRunnable(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void fling(float velocityY) {
        cancelFuture();
        future = executor.scheduleWithFixedDelay(new FlingRunnable(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    public void onItemSelected() {
        if (listener != null) {
            listener.onItemSelected(getSelectedItem());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(maxTextWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty()) return;
        int width = getWidth();
        float itemHeight = lineSpacingMultiplier * maxTextHeight;
        int change = (int) (totalScrollY / itemHeight);
        int current = initPosition + change % items.size();
        current = isLoop ? Math.floorMod(current, items.size()) : Math.max(0, Math.min(items.size() - 1, current));
        int offset = (int) (totalScrollY % itemHeight);
        canvas.drawLine(0, firstLineY, width, firstLineY, linePaint);
        canvas.drawLine(0, secondLineY, width, secondLineY, linePaint);
        for (int i = 0; i < itemsVisible; i++) {
            int index = current - (itemsVisible / 2 - i);
            String text;
            if (isLoop) {
                text = items.get(Math.floorMod(index, items.size()));
            } else {
                text = index < 0 || index > items.size() - 1 ? "" : items.get(index);
            }
            // Arc length to angle: the lines are laid on a half cylinder and squeezed towards the edges.
            double radian = ((itemHeight * i - offset) * Math.PI) / halfCircumference;
            if (radian <= 0 || radian >= Math.PI) continue;
            int translateY = (int) (radius - Math.cos(radian) * radius - (Math.sin(radian) * maxTextHeight) / 2D);
            Paint paint = translateY >= firstLineY && maxTextHeight + translateY <= secondLineY ? centerPaint : outerPaint;
            canvas.save();
            canvas.translate(0, translateY);
            canvas.scale(1.0F, (float) Math.sin(radian));
            canvas.drawText(text, (width - paint.measureText(text)) / 2, maxTextHeight, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items == null) return false;
        boolean flung = gestureDetector.onTouchEvent(event);
        float itemHeight = lineSpacingMultiplier * maxTextHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                cancelFuture();
                previousY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY = (int) (totalScrollY + dy);
                if (!isLoop) {
                    // Without looping the wheel stops at the first and last item.
                    float top = -initPosition * itemHeight;
                    float bottom = (items.size() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                break;
            default:
                if (!flung) {
                    // A short tap scrolls the tapped line to the middle; a drag settles on the nearest item.
                    double arc = Math.acos(Math.max(-1, Math.min(1, (radius - event.getY()) / radius))) * radius;
                    int circlePosition = (int) ((arc + itemHeight / 2) / itemHeight);
                    float extraOffset = (totalScrollY % itemHeight + itemHeight) % itemHeight;
                    int offset = (int) ((circlePosition - itemsVisible / 2) * itemHeight - extraOffset);
                    if (System.currentTimeMillis() - startTime > 120) {
                        smoothScroll(Action.DAGGLE);
                    } else {
                        smoothScroll(Action.CLICK, offset);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Told the index of the middle item each time the wheel comes to rest.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
