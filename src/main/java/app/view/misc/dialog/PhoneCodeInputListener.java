package app.view.misc.dialog;

import com.talravia.jtchat.widget.PhoneCode;

import app.view.misc.InputPasswordDialog;

/**
 * The InputPasswordDialog's listener on its PhoneCode: PhoneCode reads the dialog from it when the
 * code is complete and calls clear() while it is not.
 */
public class PhoneCodeInputListener implements PhoneCode.InputListener {
    public final InputPasswordDialog dialog;

    /**
     * Holds the dialog rather than its callback, so a callback set after construction is still
     * used.
     */
    public PhoneCodeInputListener(InputPasswordDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * A partial code needs no action; the dialog waits for the sixth digit.
     */
    public void clear() {
    }
}
