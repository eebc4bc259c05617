/*
 * A three-slot title bar (left, title and right TextViews plus a bottom line view) built from an
 * inflated layout, and set up entirely from TitleBar styleable attributes in init, which both
 * constructors call. init first reads shared fallbacks (icon size, text color, text size). It then
 * gives each TextView in turn its drawables, padding, text, appearance, size and color, so a
 * view's own attributes override the shared values. setAllColor runs last and can overwrite every
 * text and icon color at once. When the clickable attribute is true, the left view gets a
 * TitleBarBackListener bound to this bar.
 */
package com.talravia.jtchat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.jtchat.R;

import app.view.misc.TitleBarBackListener;

public class TitleBar extends LinearLayout {

    public TextView leftTextView;
    public TextView titleTextView;
    public TextView rightTextView;
    /**
     * textSize and textColor hold the shared fallbacks read in init; each TextView uses them only
     * when its own size or color attribute is missing, and changing them after init does not reach
     * the views.
     */
    public float textSize = 0;
    public int textColor = 0;
    /**
     * Pixel edge length applied as bounds to every compound drawable, both in init and in the
     * setRightDrawable methods; it stays 0 until init reads it.
     */
    public int iconSize = 0;
    public View lineView;

    /**
     * Stays null when the context given to the constructor isn't an Activity, because init
     * swallows the failing cast.
     */
    public Activity activity;
    public OnTitleBarClickListener listener;
    // 默认点击事件
    public boolean clickable = false;

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8.0, so 8; at density
     * 2.0, 20dp gives 40.5, so 40.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getTitlebarLeftTv() {
        return leftTextView;
    }

    public TextView getTitlebarRightTv() {
        return rightTextView;
    }

    public TextView getTitlebarTitleTv() {
        return titleTextView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A zero id means no color resource was given, so nothing changes. The state list replaces
     * both the text color and the compound-drawable tint on all three views, overriding the colors
     * set in init; below API 23 the call changes nothing.
     */
    public void setAllColor(int resId) {
        if (resId == 0)
            return;
        ColorStateList stateList = this.getResources().getColorStateList(resId);
        if (stateList != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            leftTextView.setCompoundDrawableTintList(stateList);
            titleTextView.setCompoundDrawableTintList(stateList);
            rightTextView.setCompoundDrawableTintList(stateList);
            leftTextView.setTextColor(stateList);
            titleTextView.setTextColor(stateList);
            rightTextView.setTextColor(stateList);
        }
    }

    public void setLeftText(String left_text) {
        leftTextView.setText(left_text);
    }

    public void setLeftText(int left_text) {
        leftTextView.setText(left_text);
    }

    /**
     * The given listener is not kept; the method only reinstalls the back listener when clickable
     * is true and makes the three text views non-focusable.
     */
    public void setOnTitleBarClickListener(final OnTitleBarClickListener listener) {
        if (clickable) {
            leftTextView.setOnClickListener(new TitleBarBackListener(this));
        }
        leftTextView.setFocusable(false);
        rightTextView.setFocusable(false);
        titleTextView.setFocusable(false);
    }

    public static class OnTitleBarClickListener {
    }

    /**
     * setCompoundDrawables uses drawable bounds as given, so the new icon is sized to iconSize by
     * iconSize first; only the start slot is replaced, and the top, end and bottom drawables are
     * kept.
     */
    public void setRightDrawableLeft(int resId) {
        Drawable[] drawables = rightTextView.getCompoundDrawables();
        Drawable drawable = this.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, iconSize, iconSize);
        rightTextView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Works like setRightDrawableLeft, but replaces the end slot (index 2) and keeps the other
     * three.
     */
    public void setRightDrawableRight(int resId) {
        Drawable[] drawables = rightTextView.getCompoundDrawables();
        Drawable drawable = this.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, iconSize, iconSize);
        rightTextView.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public void setRightText(String right_text) {
        rightTextView.setText(right_text);
    }

    public void setRightText(int right_text) {
        rightTextView.setText(right_text);
    }

    public void setTitleText(String title_text) {
        titleTextView.setText(title_text);
    }

    public void setTitleText(int title_text) {
        titleTextView.setText(title_text);
    }

    public final void init(final Context context, AttributeSet attrs) {
        try {
            // A non-Activity context throws ClassCastException here; it is swallowed and activity
            // stays null.
            activity = (Activity) context;
        } catch (Exception e) {
        }
        // Inflation must come before the findViewById calls, which search the children it adds to
        // this bar.
        inflate(getContext(), R.layout.widget_titlebar, this);

        leftTextView = (TextView) findViewById(R.id.titlebar_left_tv);
        titleTextView = (TextView) findViewById(R.id.titlebar_title_tv);
        rightTextView = (TextView) findViewById(R.id.titlebar_right_tv);
        lineView = findViewById(R.id.titlebar_line);

        TypedArray typedArray = getContext().getResources().obtainAttributes(attrs, R.styleable.TitleBar);

        // Read early so that the listener step at the end of init can depend on it; it defaults to
        // false.
        clickable = typedArray.getBoolean(1, false);

        // The shared fallbacks are read before any drawable is sized or any view is styled: icons
        // default to 20dp, text to 18dp, and color to an opaque literal.
        iconSize = typedArray.getDimensionPixelSize(9, dpToPx(20));
        textColor = typedArray.getColor(10, 0xff353535);
        textSize = typedArray.getDimensionPixelSize(11, dpToPx(18));

        // 下划线
        lineView.setVisibility(typedArray.getBoolean(19, false) ? View.VISIBLE : View.INVISIBLE);
        // A bottom-to-top gradient from fully transparent to a faint translucent black draws a
        // soft shade line; INVISIBLE above keeps the line's space when it is hidden.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor("#00000000"), Color.parseColor("#10000000")});
        lineView.setBackgroundDrawable(drawable);

        // A missing drawable stays null and leaves that compound slot empty; a present one needs
        // explicit bounds, because setCompoundDrawables does not size it.
        Drawable drawableLeftStart = typedArray.getDrawable(3);
        if (drawableLeftStart != null) {
            drawableLeftStart.setBounds(0, 0, iconSize, iconSize);
        }

        Drawable drawableLeftEnd = typedArray.getDrawable(5);
        if (drawableLeftEnd != null) {
            drawableLeftEnd.setBounds(0, 0, iconSize, iconSize);
        }
        leftTextView.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(4, dpToPx(5)));
        leftTextView.setCompoundDrawables(drawableLeftStart, null, drawableLeftEnd, null);
        leftTextView.setText(typedArray.getString(8));
        // The text appearance is applied before size and color, so the explicit size (falling back
        // to textSize) and color (falling back to textColor) win over it.
        leftTextView.setTextAppearance(getContext(), typedArray.getResourceId(7, 0));
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(6, textSize));
        leftTextView.setTextColor(typedArray.getColor(2, textColor));

        // The right and title views repeat the left view's steps, each with its own attribute
        // indices.
        Drawable drawableRightStart = typedArray.getDrawable(13);
        if (drawableRightStart != null) {
            drawableRightStart.setBounds(0, 0, iconSize, iconSize);
        }
        Drawable drawableRightEnd = typedArray.getDrawable(15);
        if (drawableRightEnd != null) {
            drawableRightEnd.setBounds(0, 0, iconSize, iconSize);
        }
        rightTextView.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(14, dpToPx(5)));
        rightTextView.setCompoundDrawables(drawableRightStart, null, drawableRightEnd, null);
        rightTextView.setText(typedArray.getString(18));
        rightTextView.setTextAppearance(getContext(), typedArray.getResourceId(17, 0));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(16, textSize));
        rightTextView.setTextColor(typedArray.getColor(12, textColor));

        Drawable drawableTitleStart = typedArray.getDrawable(21);
        if (drawableTitleStart != null) {
            drawableTitleStart.setBounds(0, 0, iconSize, iconSize);
        }
        Drawable drawableTitleEnd = typedArray.getDrawable(23);
        if (drawableTitleEnd != null) {
            drawableTitleEnd.setBounds(0, 0, iconSize, iconSize);
        }
        titleTextView.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(22, dpToPx(5)));
        titleTextView.setCompoundDrawables(drawableTitleStart, null, drawableTitleEnd, null);
        titleTextView.setText(typedArray.getString(26));
        titleTextView.setTextAppearance(getContext(), typedArray.getResourceId(25, 0));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(24, textSize));
        titleTextView.setTextColor(typedArray.getColor(20, textColor));
        // Runs after every per-view color, so a color-state-list resource, when one is given,
        // overrides them all.
        setAllColor(typedArray.getResourceId(0, 0));
        if (clickable) {
            leftTextView.setOnClickListener(new TitleBarBackListener(this));
        }
    }
}
