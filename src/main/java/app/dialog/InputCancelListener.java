/*
 * Cancel-button handler for an InputDialog: it notifies the dialog's callback, if one is set, then
 * dismisses the dialog either way.
 */
package app.dialog;

import android.view.View;

public class InputCancelListener implements View.OnClickListener {
    public final InputDialog dialog;

    public InputCancelListener(InputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onDialogEvent(dialog.dialog);
        }
        dialog.dialog.dismiss();
    }
}
