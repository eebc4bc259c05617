/*
 * Watches the reply to the registration SMS code request. A non-200 code stops the countdown view
 * and shows the server message; a 200 code changes nothing.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.UserRegisterActivity;

public class RegisterSmsHandler extends Handler {

    public final UserRegisterActivity activity;

    public RegisterSmsHandler(UserRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") != 200) {
                    this.activity.mCountdownView.stop();
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                this.activity.showToastMessage("获取登录的短信验证失败！");
            }
        }
    }
}
