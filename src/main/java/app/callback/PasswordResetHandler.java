/*
 * Handles the reply to the password-reset SMS code request. Code 200 sets readyForNext on the
 * activity. Any other code stops the countdown and shows the server message, and a payload that
 * cannot be parsed shows a fixed failure toast. Other message ids and empty payloads are ignored.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.PasswordResetActivity;

public class PasswordResetHandler extends Handler {

    public final PasswordResetActivity activity;

    public PasswordResetHandler(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int realCode = jsonObject.getIntValue("code");
                    if (realCode == 200) {
                        // The activity reads this flag later to allow the next step of the reset.
                        activity.readyForNext = true;
                    } else {
                        activity.mCountdownView.stop();
                        activity.showToastMessage(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    activity.showToastMessage("获取登录的短信验证失败！");
                }
            }
        }
    }
}
