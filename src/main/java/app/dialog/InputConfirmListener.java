/*
 * Confirm-button handler for an InputDialog: it reads the text of the content field, hands it to
 * the callback if one is set, then dismisses the dialog in every case.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import app.R;

public class InputConfirmListener implements View.OnClickListener {
    public final InputDialog dialog;

    public InputConfirmListener(InputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onDialogData(dialog.dialog, ((EditText) dialog.view.findViewById(R.id.tv_content)).getText().toString());
        }
        dialog.dialog.dismiss();
    }
}
