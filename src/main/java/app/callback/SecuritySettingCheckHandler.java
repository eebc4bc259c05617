/*
 * Handles the reply to saving the friend-verification switch. It always dismisses the activity's
 * dialogs first. On code 200 it writes the switch's current state into the session user and saves
 * the user. On any other code it flips the switch back. The server message is shown in both cases.
 * A parse failure shows one fixed retry toast, and a message whose what is not 1 or whose body is
 * null shows another.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.SecuritySettingActivity;

import com.talravia.jtchat.base.util.UserSession;

public class SecuritySettingCheckHandler extends Handler {

        public final SecuritySettingActivity activity;

        public SecuritySettingCheckHandler(SecuritySettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.dismissAllDialogs();

            if (msg.what == 1 && msg.obj != null) {
                try {
                    JSONObject obj = JSON.parseObject(msg.obj.toString());
                    if (obj.getIntValue("code") == 200) {
                        // The saved value is read from the switch itself, not from the request
                        // that was sent.
                        UserSession.getCurrentUser().setIs_verify_friend(activity.mCheckFriend.isChecked());
                        UserSession.saveUser(activity, UserSession.getCurrentUser());

                        activity.showToastMessage(obj.getString("msg"));
                    } else {
                        // 设置失败时把开关恢复到原来的状态
                        activity.mCheckFriend.setChecked(activity.mCheckFriend.isChecked() ? false : true);
                        activity.showToastMessage(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    activity.showToastMessage("设置失败，请稍候重试！");
                }
            } else {
                activity.showToastMessage("网络开小差了，请稍候重试！");
            }
        }
    }
