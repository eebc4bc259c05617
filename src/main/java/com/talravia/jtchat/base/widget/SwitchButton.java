package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关按钮: a click flips it and tells the OnCheckedChangeListener, then the click listener runs,
 * so onClick already sees the new state. setChecked only changes the state, without telling the
 * listener.
 */
public class SwitchButton extends View implements Checkable {

    public boolean checked;
    public OnCheckedChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int checkedColor = Color.parseColor("#51D367");
    public int uncheckedColor = Color.parseColor("#DDDDDD");

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so a tap reaches performClick.
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state again does nothing. The listener is never told from here.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        // The listener is told after the state has changed, and gets the new state.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        // The super call runs the click listener, plays the click sound and sends the
        // accessibility event.
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 50 x 30 dp by default; for example, density 3 gives 150 x 90 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A rounded track with a white knob, on the right when checked.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(checked ? checkedColor : uncheckedColor);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        // For example, a height of 90 gives a 6 px gap and a knob radius of 39.
        float gap = h / 15;
        canvas.drawCircle(checked ? w - r : r, r, r - gap, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }
}
