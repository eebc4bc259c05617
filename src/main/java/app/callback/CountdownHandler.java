/*
 * Handles the server reply to changing the message delete time on the settings screen. A reply is
 * used only when what is 1 and a payload is present. On code 200 it shows the message, writes the
 * chosen seconds into the row text, stores them on the current user and persists the session.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.base.util.UserSession;

import app.util.AppUtils;

public class CountdownHandler extends Handler {

    public final String seconds;
    public final SettingActivity activity;

    public CountdownHandler(SettingActivity activity, String seconds) {
        this.activity = activity;
        this.seconds = seconds;
    }

    @Override
    public void handleMessage(Message message) {
        // Dialogs close first, so every branch below leaves the screen interactive.
        this.activity.dismissAllDialogs();
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") == 200) {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                    this.activity.mDeleteTimeView.setRightText(this.seconds + "秒");
                    // parseInt runs inside the try, so a non-numeric seconds string ends in the
                    // catch branch with the retry toast.
                    UserSession.getCurrentUser().setDelete_time(Integer.parseInt(this.seconds));
                    UserSession.persistCurrentUser(this.activity);
                } else {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                AppUtils.printWithException("登录异常：", e, System.out);
                this.activity.showToastMessage("网络开小差了，请稍候重试！");
            }
        } else {
            this.activity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
