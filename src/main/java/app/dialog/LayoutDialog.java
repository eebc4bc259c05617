/*
 * Bare builder that shows any given layout resource with no dimming behind it and cancelable
 * switched off.
 */
package app.dialog;

import android.content.Context;

import app.ui.ConfigurableDialogFragment.DialogBuilder;

public class LayoutDialog extends DialogBuilder<LayoutDialog> {
    public LayoutDialog(Context context , int layoutId) {
        super(context);
        // 布局资源
        setLayout(layoutId);
        // 没有背景
        setDimAmount(0);
        cancelable = false;
    }
}
