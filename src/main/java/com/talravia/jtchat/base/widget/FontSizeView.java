/*
 * A slider for picking a font-size step. The constructor reads colours, sizes, step count and
 * starting position from the FontSizeView styleable and builds one Paint for each element.
 * onSizeChanged lays out stepCount + 1 evenly spaced tick points and puts the thumb on the
 * starting one, and onDraw reads those points, so it relies on a size change having happened
 * first. Touch moves the thumb freely, and on release the thumb snaps to a tick and that tick's
 * index is reported to the ChangeListener.
 */
package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talravia.jtchat.R;

import app.view.misc.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class FontSizeView extends View {

    public float centerY;
    public float smallTextWidth;
    public float normalTextWidth;
    public float largeTextWidth;
    public int viewHeight, viewWidth;
    public ChangeListener changeListener;

    /**
     * 颜色
     */
    public int defaultColor = Color.rgb(33, 33, 33);
    /**
     * 刻度
     */
    public int defaultStepCount = 5;
    /**
     * 滑块颜色
     */
    public int defaultThumbColor = Color.WHITE;
    /**
     * 默认选中索引
     */
    public int defaultPosition = 1;

    public int strokeWidth, defaultStrokeWidth;
    public int defaultPadding;
    /**
     * 颜色
     */
    public int lineColor = Color.BLACK;
    /**
     * 刻度
     */
    public int stepCount = 7;
    /**
     * 刻度间距
     */
    public int stepWidth;
    public int selectedIndex;
    public int textColor = Color.BLACK, smallTextSize = 14, normalTextSize = 16, largeTextSize = 28;
    /**
     * 滑块距离view边缘距离
     */
    public int padding;
    public Paint linePaint;
    public Paint smallTextPaint, normalTextPaint, largeTextPaint;
    /**
     * 滑块颜色
     */
    public int thumbColor = Color.WHITE;
    public Paint thumbPaint;
    /**
     * 滑块x轴坐标
     */
    public float thumbX = 0;
    /**
     * 分隔点
     */
    public List<Point> points = new ArrayList<>();

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // padding starts at defaultPadding and is replaced only when the attribute is present.
        defaultStrokeWidth = ActivityUtils.dp2px(context, 2.0F);
        defaultPadding = ActivityUtils.dp2px(context, 35.0F);
        padding = defaultPadding;
        strokeWidth = ActivityUtils.dp2px(context, 1.0F);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontSizeView);
        int count = typedArray.getIndexCount();
        // Each case number is the attribute's position in the R.styleable.FontSizeView array, as
        // returned by getIndex, so reordering that styleable changes which field each case sets.
        // Text sizes are read as plain sp numbers.
        for (int i = 0; i < count; i += 1) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 4:
                    lineColor = typedArray.getColor(attr, defaultColor);
                    break;
                case 1:
                    thumbColor = typedArray.getColor(attr, defaultThumbColor);
                    break;
                case 5:
                    strokeWidth = typedArray.getDimensionPixelSize(attr, defaultStrokeWidth);
                    break;
                case 2:
                    padding = typedArray.getDimensionPixelSize(attr, defaultPadding);
                    break;
                case 9:
                    stepCount = typedArray.getInteger(attr, defaultStepCount);
                    break;
                case 8:
                    textColor = typedArray.getColor(attr, textColor);
                    break;
                case 6:
                    smallTextSize = typedArray.getInteger(attr, smallTextSize);
                    break;
                case 7:
                    normalTextSize = typedArray.getInteger(attr, normalTextSize);
                    break;
                case 0:
                    largeTextSize = typedArray.getInteger(attr, largeTextSize);
                    break;
                case 3:
                    defaultPosition = typedArray.getInteger(attr, defaultPosition);
                    break;
            }
        }
        typedArray.recycle();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(textColor);
        smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallTextPaint.setTextSize(ActivityUtils.sp2px(context, (float) smallTextSize));
        smallTextWidth = smallTextPaint.measureText("A");
        largeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        largeTextPaint.setColor(textColor);
        largeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        largeTextPaint.setTextSize(ActivityUtils.sp2px(context, (float) largeTextSize));
        largeTextWidth = largeTextPaint.measureText("A");

        normalTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setColor(textColor);
        normalTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        normalTextPaint.setTextSize(ActivityUtils.sp2px(context, (float) normalTextSize));
        // Each label's measured width is used to centre it over its tick.
        normalTextWidth = normalTextPaint.measureText("标准");
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        // The view is drawn in a software layer, where setShadowLayer applies to the thumb circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        thumbPaint.setShadowLayer(2, 0, 0, Color.rgb(33, 33, 33));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        viewWidth = w;
        centerY = viewHeight / 2;
        // stepWidth uses integer division, so leftover pixels fall after the last tick. With w
        // 1083, padding 100 and stepCount 5 it is 883 / 5 = 176, which puts ticks at 100, 276,
        // 452, 628, 804 and 980, three pixels short of w - padding. stepCount must be at least 1,
        // both to avoid dividing by zero and because onDraw reads the second point.
        stepWidth = (w - 2 * padding) / stepCount;
        points.clear();
        for (int i = 0; i <= stepCount; i += 1) {
            points.add(new Point(padding + stepWidth * i, viewHeight / 2));
        }
        // defaultPosition must lie between 0 and stepCount, or get throws; this is the only place
        // where it moves the thumb.
        thumbX = points.get(defaultPosition).x;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画“A"字符
        canvas.drawText("A", points.get(0).x - smallTextWidth / 2, viewHeight / 2 - 50, smallTextPaint);
        canvas.drawText("标准", points.get(1).x - normalTextWidth / 2, viewHeight / 2 - 50, normalTextPaint);
        canvas.drawText("A", points.get(points.size()-1).x - largeTextWidth / 2, viewHeight / 2 - 50, largeTextPaint);

        //画线
        canvas.drawLine(points.get(0).x, viewHeight / 2, points.get(points.size() - 1).x, viewHeight / 2, linePaint);
//画分隔器
        for (Point point : points) {
            canvas.drawLine(point.x + 1, viewHeight / 2 - 20, point.x + 1, viewHeight / 2 + 20, linePaint);
        }

        // The thumb is clamped to the range padding to viewWidth - padding, and since its radius
        // also equals padding, at either end it just touches the view's edge.
        if (thumbX < padding) {
            thumbX = padding;
        }
        if (thumbX > viewWidth - padding) {
            thumbX = viewWidth - padding;
        }

        canvas.drawCircle(thumbX + 1, centerY, padding, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event moves thumbX to the finger, and returning true keeps the whole gesture
        // coming to this view.
        thumbX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                invalidate();
            }break;
            case MotionEvent.ACTION_MOVE: {
                invalidate();
            }break;
            case MotionEvent.ACTION_UP: {
                // On release the position is clamped between the first and last ticks, and the
                // first tick closer than stepWidth / 2 is chosen. With ticks 176 apart, a release
                // at 370 is 94 from 276 and 82 from 452, so index 2 is picked and the thumb jumps
                // to 452. A release exactly 88 from two ticks matches neither, which leaves the
                // thumb where it was let go and selectedIndex unchanged; the listener is called in
                // either case.
                float dx = Math.max(points.get(0).x, Math.min(thumbX, points.get(points.size() - 1).x));
                Point point = null;
                for (int i = 0; i < points.size(); i += 1) {
                    Point point2 = points.get(i);
                    if (Math.abs(point2.x - dx) < stepWidth / 2) {
                        point = point2;
                        selectedIndex = i;
                        break;
                    }
                }
                if (point != null) {
                    thumbX = points.get(selectedIndex).x;
                    invalidate();
                }
                if (changeListener != null) {
                    changeListener.onPositionChanged(selectedIndex);
                }
            }break;
        }
        return true;
    }

    public void setChangeCallbackListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * This reports the position to the listener and redraws, but thumbX takes defaultPosition only
     * in onSizeChanged, so the thumb moves on the next size change.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        if (changeListener != null) {
            changeListener.onPositionChanged(this.defaultPosition);
        }
        invalidate();
    }

    public interface ChangeListener {
        void onPositionChanged(int position);
    }
}
