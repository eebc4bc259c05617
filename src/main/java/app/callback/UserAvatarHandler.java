/*
 * Handles the reply to setting a new avatar. After the activity's dialogs are dismissed, code 200
 * stores the reply's data string as the session user's avatar, saves the user and shows a saved
 * toast; any other code shows the server message. A parse failure, a what other than 1, or a null
 * body each show the same failure toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.UserDetailActivity;

import com.talravia.jtchat.base.util.UserSession;

public class UserAvatarHandler extends Handler {

    public final UserDetailActivity activity;

    public UserAvatarHandler(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissAllDialogs();

        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject obj = JSON.parseObject(msg.obj.toString());
                if (obj.getIntValue("code") == 200) {
                    UserSession.getCurrentUser().setAvatar(obj.getString("data"));
                    UserSession.saveUser(activity, UserSession.getCurrentUser());
                    activity.showToastMessage("保存成功！");
                } else {
                    activity.showToastMessage(obj.getString("msg"));
                }
            } catch (Exception e) {
                activity.showToastMessage("设置头像失败，请稍后重试！");
            }
        } else {
            activity.showToastMessage("设置头像失败，请稍后重试！");
        }
    }
}
