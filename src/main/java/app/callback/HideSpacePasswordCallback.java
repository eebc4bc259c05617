/*
 * Checks the current privacy password before a new one may be set. If no password is stored, or
 * the entry matches it, a new-password dialog wired to the new-password callback is shown and this
 * dialog is dismissed. Otherwise the activity's attempt counter decides between a remaining-tries
 * toast and, once it reaches 3, dismissing the dialog and showing the relogin prompt.
 */
package app.callback;

import android.text.TextUtils;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.HideSpaceActivity;

import com.talravia.jtchat.base.util.UserSession;
import app.view.misc.InputPasswordDialog;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class HideSpacePasswordCallback implements DialogCallback {

    public final HideSpaceActivity activity;

    public final InputPasswordDialog dialog;

    public HideSpacePasswordCallback(HideSpaceActivity activity, InputPasswordDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        String password = (String) data;

        // 记录输入次数，错误三次后不再允许继续输入
        activity.mode++;

        // An empty stored password lets any entry through.
        if (TextUtils.isEmpty(UserSession.getCurrentUser().getPrivacy_model_pwd())
                || password.equals(UserSession.getCurrentUser().getPrivacy_model_pwd())) {

            InputPasswordDialog dialog2 = new InputPasswordDialog(activity.castSelf());
            dialog2.setText(R.id.tv_title, "设置新密码");
            dialog2.setText(R.id.tv_hint, "请输入六位新密码");
            dialog2.callback = new HideSpaceNewPasswordCallback(activity, dialog2);
            dialog2.showInActivity(activity.castSelf());

            fragment.dismiss();

        } else {
            // The counter rises before this check, on every entry, right or wrong. Starting from
            // 0, a first wrong entry reports 2 tries left, a second reports 1, and a third
            // triggers relogin.
            if (activity.mode >= 3) {
                fragment.dismiss();
                activity.showRelogin();
            } else {
                activity.showToastText("密码错误，您还可以输入" + (3 - activity.mode) + "次！");
                dialog.input.clearCode();
            }
        }
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
