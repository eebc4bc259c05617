/*
 * Applies the server result of switching privacy mode from the member selector. Success stores the
 * mode on the current user, persists the session, posts two sticky events, broadcasts a switch to
 * the contact tab and closes the screen. Failure shows the server message and also closes the
 * screen.
 */
package app.callback;

import android.content.Intent;

import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;
import com.talravia.http.error.HttpError;

import org.greenrobot.eventbus.EventBus;

public class PrivacyModeCallback extends ApiCallback {

    public final SelectorMemberActivity activity;
    public final int privacyMode;

    public PrivacyModeCallback(SelectorMemberActivity activity, int mode) {
        this.activity = activity;
        this.privacyMode = mode;
    }

    @Override
    public void onSuccess(Object data) {
        BaseResult result = (BaseResult) data;
        if (result.isSuccess()) {
            UserSession.getCurrentUser().setPrivacy_model_isopen(this.privacyMode);
            UserSession.persistCurrentUser(this.activity.castSelf());
            // Sticky posting keeps each event for subscribers that register later, such as screens
            // created after this one finishes.
            EventBus.getDefault().postSticky(new EventMessage<>(1288));
            EventBus.getDefault().postSticky(new EventMessage<>(770));
            MyApplication.appHelper.sendBroadcast(new Intent("CHANGE_TAB_TO_CONTACT"));
            this.activity.showToastText("已进入隐私空间！");
            this.activity.finish();
        } else {
            this.activity.showToastText(result.getMsg());
            this.activity.finish();
        }
    }

    @Override
    public void onError(HttpError error) {
        // Network errors only show a toast and leave the screen open, unlike both onSuccess
        // outcomes.
        this.activity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        this.activity.dismissDialog();
    }
}
