package com.dalvanix.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit box with a clear button at its end, shown while it has focus and text; tapping it empties
 * the box.
 */
public class ClearEditText extends AppCompatEditText {

    public Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the usual edit box look; that attribute set is what the
        // two-argument super would apply.
        super(context, attrs, android.R.attr.editTextStyle);
        clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        // setCompoundDrawablesRelative uses the drawable's own bounds, so they must be set: 20 dp,
        // e.g. 55 px at density 2.75.
        clearDrawable.setBounds(0, 0, size, size);
        updateClearButton();
    }

    public void updateClearButton() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = hasFocus() && length() > 0;
        // Only the end slot changes. Start, top and bottom drawables from the layout are kept.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called while the super constructor sets the first text, before the button exists.
        if (clearDrawable != null) updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift anywhere in the end padding that holds the button counts as a tap on it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingEnd()) {
            // setText fires onTextChanged, which hides the button again.
            setText("");
            // Consumed, so the edit box does not handle this lift as well.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
