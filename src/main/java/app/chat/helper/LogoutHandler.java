/*
 * Completes a logout when it receives a message, as the response handler that
 * ChatHelper.logoutFromServer passes to ApiClient.post with restartLogin true and no pending
 * message. ChatHelper.logout runs the same teardown directly; here the flags fixed in the
 * constructor decide how the activity stack ends.
 */
package app.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.bean.ImInfo;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.service.StateServer;

import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.UserSession;
import app.call2.CallManager;

public class LogoutHandler extends Handler {

    public final Message pendingMessage;
    public final boolean restartLogin;
    public final Context context;

    public LogoutHandler(ChatHelper chatHelper, Context context, boolean login, Message pendingMessage) {
        this.context = context;
        this.restartLogin = login;
        this.pendingMessage = pendingMessage;
    }

    /**
     * Clears account state before touching the UI: call state, StateServer, session, saved user,
     * IM info, account and badge. Then it unbinds the push account, which is skipped on the two
     * device families DeviceUtils detects, where only a line is printed.
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        CallManager.InstanceHolder.instance.reset();
        context.stopService(new Intent(context, StateServer.class));
        UserSession.clearSession();
        UserSession.saveUser(context, null);
        UserSession.setImInfo((ImInfo) null);
        MyApplication.getInstance().clearUserAccount();
        BadgeUpdater.setCount(0, context);
        if (DeviceUtils.isHuaweiDevice()) {
            System.out.println("华为手机");
        } else if (DeviceUtils.isMiuiDevice()) {
            System.out.println("小米手机");
        } else {
            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    System.out.println("解除推送账号绑定成功！");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    System.out.println("解除推送账号绑定失败：" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        }
        // With restartLogin the login screen opens, carrying pendingMessage if one was given, and
        // all other activities finish; without it every activity finishes.
        if (restartLogin) {
            if (pendingMessage != null) {
                UserLoginActivity.startLoginWithMessage(context, pendingMessage);
            } else {
                context.startActivity(new Intent(context, UserLoginActivity.class));
            }

            ActivityStack.getInstance().finishAllExcept(UserLoginActivity.class);
        } else {
            ActivityStack.getInstance().finishAll();
        }

    }
}
