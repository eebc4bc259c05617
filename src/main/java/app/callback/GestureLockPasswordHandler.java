/*
 * Handles the server reply to changing the gesture password. On code 200 it marks the passed
 * Contact as having the gesture password on, stores the new password in it, resets the lock screen
 * and makes the lock view accept the new pattern. Other outcomes only show a toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.bean.Contact;

/**
 * 手势密码密码 设置回调Handler
 */
public class GestureLockPasswordHandler extends Handler {
    public final GestureLockActivity gestureActivity;
    public final Contact contact;
    public final String password;

    public GestureLockPasswordHandler(GestureLockActivity activity, Contact c, String pwd) {
        this.gestureActivity = activity;
        this.contact = c;
        this.password = pwd;
    }

    @Override
    public void handleMessage(Message msg) {
        gestureActivity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    // Only the in-memory Contact is changed here; nothing in this method saves it.
                    contact.setIsopensspwd(1);
                    contact.setSspwd(password);
                    GestureLockActivity.resetLock(gestureActivity);
                    // From here on the lock view checks drawn patterns against password, so the
                    // user unlocks with the new pattern.
                    gestureActivity.gestureLockView.setCorrectPassword(password);
                    gestureActivity.showToastMessage("密码已更新，请绘制手势密码解锁！");
                } else {
                    gestureActivity.showToastMessage(o.getString("msg"));
                }
            } catch (Exception e) {
                gestureActivity.showToastMessage("设置失败，请稍候重试！");
            }
        } else {
            gestureActivity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
