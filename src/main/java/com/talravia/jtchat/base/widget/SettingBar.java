package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.jtchat.R;

/**
 * 设置条目: the android:text label on the left and a value (setRightText) on the right.
 */
public class SettingBar extends LinearLayout {

    public final TextView leftView;
    public final TextView rightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Only android:text is read from the XML. With the one-argument constructor attrs is null
        // and the label stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        leftView = new TextView(context);
        leftView.setText(label);
        leftView.setTextColor(context.getColor(R.color.text_color));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 lets the label take the free space, which pushes the value to the
        // right edge.
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        rightView.setTextColor(context.getColor(R.color.text_color_hint));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }
}
