package app.callback;

import com.talravia.jtchat.activity.HideTipActivity;

import app.callback2.DialogCallback;
import app.view.misc.InputPasswordDialog;
import app.ui.ConfigurableDialogFragment;

/**
 * Second entry of a new privacy password: sends it when it equals the first one.
 */
public class PwdConfirmListener implements DialogCallback {
    public final HideTipActivity activity;
    public final String password;

    public PwdConfirmListener(HideTipActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        // equals against the first entry, so input that is not the same string never matches.
        if (password.equals(data)) {
            // Both entries agree, so the password is sent to the server.
            HideTipActivity.setPrivacyPassword(activity, password);
        } else {
            activity.showToastText("请确定两次密码输入一致");
            // The input is cleared so the user can type the confirmation again.
            ((InputPasswordDialog) dialog.config).input.clearCode();
        }
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {
    }
}
