package com.dalvanix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.InputClickListener;
import app.ui2.QuantityMinusListener;
import app.ui2.QuantityPlusListener;

/**
 * Number stepper "－ n ＋" kept between minQuantity and maxQuantity; tapping the number opens a
 * dialog to type it.
 */
public class QuantityView extends LinearLayout {

    /**
     * After changing quantity directly, call refreshNumber to show it.
     */
    public int quantity = 0;
    public int minQuantity = 0;
    /**
     * No upper limit unless one is set.
     */
    public int maxQuantity = Integer.MAX_VALUE;
    public final TextView minusView;
    public final TextView numberView;
    public final TextView plusView;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of the addText calls is the left-to-right order.
        minusView = addText("－");
        numberView = addText("");
        plusView = addText("＋");
        minusView.setOnClickListener(new QuantityMinusListener(this));
        plusView.setOnClickListener(new QuantityPlusListener(this));
        numberView.setOnClickListener(new InputClickListener(this, context));
        // The number view stays empty until this call.
        refreshNumber();
    }

    public TextView addText(String text) {
        TextView view = new TextView(getContext());
        // 8 dp at the sides and 4 dp above and below, e.g. 24 px and 12 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setText(text);
        addView(view);
        return view;
    }

    public void refreshNumber() {
        numberView.setText(String.valueOf(quantity));
    }

    /**
     * Static accessors for the click listeners.
     */
    public static int getMinQuantity(QuantityView view) {
        return view.minQuantity;
    }

    public static int getMaxQuantity(QuantityView view) {
        return view.maxQuantity;
    }
}
