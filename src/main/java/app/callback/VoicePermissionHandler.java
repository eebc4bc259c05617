/*
 * Reacts to the microphone permission request on the chat screen. A partial grant shows a short
 * toast asking the user to allow the microphone. A denial opens a dialog whose confirm button
 * leads to the app's permission settings, and the dialog's other event does nothing.
 */
package app.callback;

import android.widget.Toast;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import app.dialog.MessageDialog;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

import java.util.List;

public class VoicePermissionHandler implements OnPermission {

    public final ChatActivity activity;

    public VoicePermissionHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void hasPermission(List<String> granted, boolean all) {
        // A full grant shows nothing; only a grant that leaves some permissions out raises the
        // toast.
        if (!all) {
            Toast.makeText(activity.castSelf(), "请将权限设置为允许使用麦克风，以便正常使用语音功能！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void noPermission(List<String> denied, boolean quick) {
        MessageDialog messageDialog = new MessageDialog(activity.castSelf());
        messageDialog.setText(R.id.tv_title, "提示");
        messageDialog.setText(R.id.tv_content, "麦克风权限已被禁止，无法发送语音，是否打开？");
        messageDialog.setText(R.id.bt_sure, "去设置");
        messageDialog.callback = new DialogCallback() {

            @Override
            public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                XXPermissions.gotoPermissionSettings(activity.castSelf(), false);
            }

            @Override
            public void onDialogEvent(ConfigurableDialogFragment fragment) {

            }
        };
        messageDialog.showInActivity(activity.castSelf());
    }
}
