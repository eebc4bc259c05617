/*
 * Handles the reply to the forgotten-password SMS code request. A reply with message 1 and a
 * payload whose code is not 200 stops the countdown and shows the server message. An unparsable
 * payload shows a fixed failure toast. Code 200, other message ids and empty payloads do nothing
 * here.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.PasswordForgetActivity;

public class PasswordForgetHandler extends Handler {

    public final PasswordForgetActivity activity;

    public PasswordForgetHandler(PasswordForgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int realCode = jsonObject.getIntValue("code");
                    if (realCode != 200) {
                        // Stopping the countdown lets the user request a code again immediately
                        // after a refusal.
                        activity.mCountdownView.stop();
                        activity.showToastMessage(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    activity.showToastMessage("获取短信验证失败！");
                }
            }
        }
    }
}
