/*
 * Handles the server reply to turning on a gesture password. On code 200 the current user is
 * flagged with the gesture password on, given the new password and saved through UserSession. Any
 * other code, a parse failure or a failed request shows a toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.GestureLockActivity;

import com.talravia.jtchat.base.util.UserSession;

/**
 * 手势密码设置回调Handler
 */
public class GestureLockSetHandler extends Handler {
    public final GestureLockActivity gestureActivity;
    public final String password;

    public GestureLockSetHandler(GestureLockActivity activity, String pwd) {
        this.gestureActivity = activity;
        this.password = pwd;
    }

    @Override
    public void handleMessage(Message msg) {
        gestureActivity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    UserSession.getCurrentUser().setIsopensspwd(1);
                    UserSession.getCurrentUser().setSspwd(password);
                    // saveUser receives the user object just changed, so the flag and password set
                    // above are part of what is saved.
                    UserSession.saveUser(gestureActivity, UserSession.getCurrentUser());
                    // Success and failure both show the server's msg text, so the reply decides
                    // the wording.
                    gestureActivity.showToastMessage(o.getString("msg"));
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
