/*
 * Dialog click handler that asks, through XXPermissions, for the draw-over-other-apps permission.
 * The activity finishes only when every requested permission comes back granted. On denial nothing
 * happens and the activity stays open.
 */
package app.call.p2p;

import android.Manifest;
import android.content.DialogInterface;

import com.talravia.jtchat.owt.P2PCallActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class OverlayPermissionClick implements DialogInterface.OnClickListener {
    public final P2PCallActivity activity;

    public OverlayPermissionClick(P2PCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        XXPermissions.with(activity)
                .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                    }
                });
    }
}
