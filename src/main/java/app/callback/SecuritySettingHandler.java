/*
 * Handles the reply to saving the security settings. After the activity's dialogs are dismissed,
 * code 200 copies each switch's checked state into the session user as 1 or 0 and stores the
 * gesture password. It then saves the user and shows the server message; any other code only shows
 * the message. For both codes the activity's settings are refreshed afterwards. A parse failure or
 * a missing or non-1 message gets a fixed retry toast instead.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.SecuritySettingActivity;

import com.talravia.jtchat.base.util.UserSession;

public class SecuritySettingHandler extends Handler {

        public final SecuritySettingActivity activity;

        public SecuritySettingHandler(SecuritySettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.dismissAllDialogs();

            if (msg.what == 1 && msg.obj != null) {
                try {
                    JSONObject obj = JSON.parseObject(msg.obj.toString());
                    if (obj.getIntValue("code") == 200) {

                        UserSession.getCurrentUser().setIsshowno(activity.mIsshowno.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIssheachshow(activity.mIsSheachshow.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIsreaddel(activity.mDelReadMsg.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIsenablescreen(activity.mScreenshots.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIsexitdelmsg(activity.mExitDelMsg.isChecked() ? 1 : 0);
                        // Fingerprint unlock is saved as 1 only when the gesture lock and the
                        // fingerprint switch are both checked. For example, fingerprint on with
                        // gesture off saves 0.
                        UserSession.getCurrentUser().setIszwsb(activity.mGestureUnlock.isChecked() && activity.mFinger.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIsopensspwd(activity.mGestureUnlock.isChecked() ? 1 : 0);
                        UserSession.getCurrentUser().setIsfilemsgforward(activity.mFilemsgForward.isChecked() ? 1 : 0);
                        // The gesture password is stored as the activity holds it, whatever the
                        // gesture switch state.
                        UserSession.getCurrentUser().setSspwd(activity.gesturePassword);
                        UserSession.saveUser(activity, UserSession.getCurrentUser());

                        activity.showToastMessage(obj.getString("msg"));
                    } else {
                        activity.showToastMessage(obj.getString("msg"));
                    }
                    // The refresh runs for success and failure codes alike, but it is skipped when
                    // parsing throws.
                    SecuritySettingActivity.refreshSettings(activity);
                } catch (Exception e) {
                    activity.showToastMessage("设置失败，请稍候重试！");
                }
            } else {
                activity.showToastMessage("网络开小差了，请稍候重试！");
            }
        }
    }
