/*
 * First step of setting the privacy password. A six-character entry goes to the activity's
 * confirmPassword, which opens the confirmation step, and this dialog is dismissed. Any other
 * length shows a toast and clears the input, keeping the same dialog open.
 */
package app.callback;

import com.talravia.jtchat.activity.HideSpaceActivity;

import app.view.misc.InputPasswordDialog;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class HideSpaceNewPasswordCallback implements DialogCallback {

    public final HideSpaceActivity activity;

    public final InputPasswordDialog dialog;

    public HideSpaceNewPasswordCallback(HideSpaceActivity activity, InputPasswordDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String password = (String) data;
        if (password.length() == 6) {
            HideSpaceActivity.confirmPassword(activity, password);
            fragment.dismiss();
        } else {
            activity.showToastText("请正确输入六位隐私密码");
            dialog.input.clearCode();
        }
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
