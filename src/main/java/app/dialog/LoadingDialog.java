/*
 * A LayoutDialog showing the loading layout, so it is undimmed and not cancelable.
 */
package app.dialog;

import android.content.Context;

import app.R;

public class LoadingDialog extends LayoutDialog {
    public LoadingDialog(Context context) {
        super(context , R.layout.dialog_load);
    }
}
