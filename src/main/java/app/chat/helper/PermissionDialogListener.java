/*
 * Handles both outcomes of a permission dialog. The data callback opens this app's permission
 * settings through XXPermissions; the event callback does not. Both reset ChatHelper.debugMode to
 * false.
 */
package app.chat.helper;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.XXPermissions;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public final class PermissionDialogListener implements DialogCallback {

    public final FragmentActivity activity;

    public PermissionDialogListener(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialogFragment, Object obj) {
        XXPermissions.gotoPermissionSettings(this.activity);
        ChatHelper.debugMode = false;
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialogFragment) {
        ChatHelper.debugMode = false;
    }
}
