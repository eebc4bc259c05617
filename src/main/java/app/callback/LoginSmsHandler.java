/*
 * Watches the reply to the login SMS code request. Only a failing reply acts: it stops the
 * countdown and shows the server message. A 200 reply leaves the running countdown alone.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.UserLoginActivity;

public class LoginSmsHandler extends Handler {

    public final UserLoginActivity activity;

    public LoginSmsHandler(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Without what 1 and a payload nothing happens, so the countdown keeps running.
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") != 200) {
                    this.activity.vcCountdown.stop();
                    this.activity.showToastText(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                this.activity.showToastText("获取登录的短信验证失败！");
            }
        }
    }
}
