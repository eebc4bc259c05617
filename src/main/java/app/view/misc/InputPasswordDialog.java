package app.view.misc;

import android.content.Context;

import com.talravia.jtchat.widget.PhoneCode;

import app.R;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment.DialogBuilder;
import app.view.misc.dialog.PhoneCodeInputListener;
import app.view.misc.utils.ActivityUtils;

/**
 * Six-digit password dialog: a title, a hint and the PhoneCode boxes. When the sixth digit is in,
 * PhoneCode hands the code to callback.onDialogData.
 */
public class InputPasswordDialog extends DialogBuilder<InputPasswordDialog> {
    public DialogCallback<String> callback;
    public PhoneCode input;

    public InputPasswordDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_input_password);

        // Three quarters of the screen width, e.g. 810 px on a 1080 px screen.
        width = (3 * ActivityUtils.getScreenWidth(this.context)) / 4;
        setDimAmount(0.1f);
        cancelable = false;
        // The keyboard opens on the code field inside PhoneCode.
        focusInputId = R.id.et_code;

        input = findView(R.id.pc_code);
        // A new password is shown as typed; setPasswordMode(true) masks it.
        input.masked = false;
        // The listener holds the dialog, so the finished code reaches whatever callback is set
        // when the code completes.
        input.setOnInputListener(new PhoneCodeInputListener(this));
    }

    /**
     * true masks the digits. Returns this for chaining.
     */
    public InputPasswordDialog setPasswordMode(boolean mode) {
        input.masked = mode;
        return this;
    }
}
