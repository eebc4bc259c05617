/*
 * Confirm-button handler for a MessageDialog: it reports confirmation with null data, since the
 * dialog has no input, then dismisses it.
 */
package app.dialog;

import android.view.View;

public class MessageConfirmListener implements View.OnClickListener{
    public final MessageDialog dialog;

    public MessageConfirmListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onDialogData(dialog.dialog, null);
        }
        dialog.dialog.dismiss();
    }
}
