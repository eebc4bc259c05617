/*
 * Cancel-button handler for a MessageDialog: it calls the callback's event method if a callback is
 * set, then dismisses the dialog regardless.
 */
package app.dialog;

import android.view.View;

public class MessageCancelListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public MessageCancelListener(MessageDialog dialog) {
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
