/*
 * When the dialog confirms, this asks for READ_PHONE_STATE through XXPermissions. Once the
 * permission is granted, it runs UserLoginActivity.triggerPhoneCheck on the login activity.
 */
package app.callback;

import com.talravia.jtchat.activity.UserLoginActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import java.util.List;

public class PhonePermissionCallback implements DialogCallback {

    public final UserLoginActivity activity;

    public PhonePermissionCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        XXPermissions.with(this.activity.castSelf())
                .permission("android.permission.READ_PHONE_STATE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean all) {
                        UserLoginActivity.triggerPhoneCheck(activity);
                    }
                    @Override
                    public void noPermission(List<String> permissions, boolean none) { }
                });
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) { }
}
