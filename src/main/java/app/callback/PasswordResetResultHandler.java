/*
 * Handles the reply to the final password reset submission. Dialogs are dismissed first for every
 * message. On code 200 the server message is shown and the activity finishes. Any other code shows
 * the server message and keeps the screen open, and a parse failure is printed and shows a generic
 * network toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.PasswordResetActivity;

import app.util.AppUtils;

public class PasswordResetResultHandler extends Handler {

    public final PasswordResetActivity activity;

    public PasswordResetResultHandler(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissAllDialogs();
        if (msg.what == 1) {
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int realCode = jsonObject.getIntValue("code");
                    if (realCode == 200) {
                        activity.showToastMessage(jsonObject.getString("msg"));
                        activity.finish();
                    } else {
                        activity.showToastMessage(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    AppUtils.printWithException("登录异常：", e, System.out);
                    activity.showToastMessage("网络开小差了，请稍候重试！");
                }
                // Returning here keeps a parsed reply from also showing the generic toast below,
                // which only a non-1 message or an empty payload reaches.
                return;
            }
        }
        activity.showToastMessage("网络开小差了，请稍候重试！");
    }
}
