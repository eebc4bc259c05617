/*
 * Dialog callback for the chat screen's permission prompt: confirming opens the app's permission
 * settings through XXPermissions on the chat activity, and the other dialog event does nothing.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.hjq.permissions.XXPermissions;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class PermissionSettingsListener implements DialogCallback {
    public final ChatActivity.PermissionListener chatDialog;

    public PermissionSettingsListener(ChatActivity.PermissionListener chatDialog) {
        this.chatDialog = chatDialog;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        XXPermissions.gotoPermissionSettings(chatDialog.chatActivity.castSelf(), false);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {
    }
}
