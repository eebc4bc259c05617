/*
 * Opens the location picker after location permission is granted and shows a toast when only some
 * permissions are granted.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.hjq.permissions.OnPermission;

import app.chat.helper.ChatHelper;

import java.util.List;

public class LocationPermissionListener implements OnPermission {

    public final ChatActivity activity;

    public LocationPermissionListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void hasPermission(List<String> granted, boolean isAll) {
        if (isAll) {
            // The picker opens 800 ms later on ChatHelper's main handler instead of inside this
            // callback.
            ChatHelper.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatActivity.pickLocation(activity);
                }
            }, 800);
        } else {
            activity.showToastMessage("获取位置信息失败");
        }
    }

    @Override
    public void noPermission(List<String> denied, boolean quick) {
    }
}
