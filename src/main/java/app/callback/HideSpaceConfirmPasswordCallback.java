/*
 * Second step of setting the privacy password. The entry must be six characters long and equal the
 * password from the first step. Only then is the dialog dismissed and the activity's
 * changePassword called. A wrong length or a mismatch shows a toast and clears the input, so the
 * user retries in the same dialog.
 */
package app.callback;

import com.talravia.jtchat.activity.HideSpaceActivity;

import app.view.misc.InputPasswordDialog;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class HideSpaceConfirmPasswordCallback implements DialogCallback {

    public final HideSpaceActivity activity;

    public final String password;

    public final InputPasswordDialog dialog;

    public HideSpaceConfirmPasswordCallback(HideSpaceActivity activity, String password, InputPasswordDialog dialog) {
        this.activity = activity;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String password2 = (String) data;
        // Length is checked first, so a short entry gets the six-digit message rather than the
        // mismatch one.
        if (password2.length() == 6) {
            if (password2.equals(password)) {
                fragment.dismiss();
                HideSpaceActivity.changePassword(activity, password2);
            } else {
                activity.showToastText("请确定两次密码输入一致");
                dialog.input.clearCode();
            }
        } else {
            activity.showToastText("请正确输入六位隐私密码");
            dialog.input.clearCode();
        }
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
