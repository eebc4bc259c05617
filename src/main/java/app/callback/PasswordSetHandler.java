/*
 * Handles the password-set reply. Dialogs are dismissed first. A code 200 reply toasts the server
 * message and closes the screen, and any other reply shows the server message. A parse error or a
 * message without a reply shows a network-error toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.PasswordSetActivity;

import app.util.AppUtils;

public class PasswordSetHandler extends Handler {
    public final PasswordSetActivity activity;

    public PasswordSetHandler(PasswordSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("code") == 200) {
                    activity.showToastMessage(object.getString("msg"));
                    activity.finish();
                    return;
                }
                activity.showToastMessage(object.getString("msg"));
                return;
            } catch (Exception e) {
                // Logs the exception to standard output before the toast.
                AppUtils.printWithException("登录异常：", e, System.out);
                activity.showToastMessage("网络开小差了，请稍候重试！");
                return;
            }
        }
        activity.showToastMessage("网络开小差了，请稍候重试！");
    }
}
