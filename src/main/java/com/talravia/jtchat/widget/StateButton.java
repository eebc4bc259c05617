package com.talravia.jtchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.talravia.jtchat.R;

/**
 * Rounded button whose colour follows its state: normal, darker while pressed, grey when disabled
 * (the send button).
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so disabled must come before pressed,
        // and the empty catch-all must come last.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(context.getColor(R.color.bg_grey)));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(context.getColor(R.color.colorAccent)));
        background.addState(new int[]{}, shape(context.getColor(R.color.colorPrimary)));
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    public GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // Corners of 4dp, e.g. 12 px at density 3.
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return shape;
    }
}
