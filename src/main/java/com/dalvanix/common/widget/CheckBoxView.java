package com.dalvanix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.talravia.jtchat.R;

import app.ui2.CheckBoxClickListener;

/**
 * Round check box: a tap toggles it while enabled; checked shows a white tick on a filled circle.
 */
public class CheckBoxView extends View implements Checkable {

    public boolean checked;
    public boolean enabled = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path tick = new Path();

    public CheckBoxView(Context context) {
        this(context, null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting a click listener also makes the view clickable.
        setOnClickListener(new CheckBoxClickListener(this));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * A disabled box neither toggles nor takes the tap, so it reaches the row below.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        super.setEnabled(enabled);
        setClickable(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in a square of the smaller side, centred. e.g. 48 × 40 gives size 40, r = 17.5 and
        // a stroke of about 3.3.
        float size = Math.min(getWidth(), getHeight());
        // The size/16 margin is more than half the size/12 stroke, so the ring is never clipped.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - size / 16;
        paint.setStrokeWidth(size / 12);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            // Context.getColor(int) needs API 23.
            paint.setColor(getContext().getColor(R.color.colorPrimary));
            canvas.drawCircle(cx, cy, r, paint);
            // Rebuilt on every draw because the size can change.
            tick.reset();
            tick.moveTo(cx - r / 2, cy);
            tick.lineTo(cx - r / 8, cy + r / 3);
            tick.lineTo(cx + r / 2, cy - r / 3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
