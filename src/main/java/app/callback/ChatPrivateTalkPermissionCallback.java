/*
 * Handles the result of a permission request. When every requested permission is granted, it opens
 * the activity's location picker after an 800 ms delay on the shared main handler. Otherwise it
 * shows a toast saying location information could not be obtained. Denials reported through
 * noPermission are ignored.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatPrivateTalkActivity;
import com.hjq.permissions.OnPermission;

import app.chat.helper.ChatHelper;

import java.util.List;

public class ChatPrivateTalkPermissionCallback implements OnPermission {

    public final ChatPrivateTalkActivity activity;

    public ChatPrivateTalkPermissionCallback(ChatPrivateTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void hasPermission(List<String> permissions, boolean all) {
        if (all) {
            ChatHelper.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatPrivateTalkActivity.openLocationPicker(activity);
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
