package com.talravia.jtchat.widget.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条 A–Z and #: touching or sliding over a letter tells the listener and shows the letter
 * in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public OnTouchingLetterChangedListener listener;
    public TextView overlay;
    public int choose = -1;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each of the 27 letters gets an equal band of the height, and its text sits on the band's
        // bottom edge.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps the touch to a band: y at half the height gives 13, which is "N".
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Lifting clears the highlight and hides the overlay.
            choose = -1;
            if (overlay != null) overlay.setVisibility(View.GONE);
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[c]);
            if (overlay != null) {
                overlay.setText(LETTERS[c]);
                overlay.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Taking every event keeps the slide coming to the bar after the down.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
