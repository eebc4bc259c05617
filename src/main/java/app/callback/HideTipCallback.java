package app.callback;

import android.content.Intent;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.HideTipActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;

/**
 * Reply to setting the first privacy password: on success the password is kept and the privacy
 * contacts are chosen next.
 */
public class HideTipCallback extends ApiCallback<BaseResult> {
    public final HideTipActivity activity;
    public final String password;

    public HideTipCallback(HideTipActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(BaseResult result) {
        // The password is stored on the session user and persisted before the contact selector
        // opens. This screen then finishes, so the user cannot go back to it.
        if (result.isSuccess()) {
            UserSession.getCurrentUser().setPrivacy_model_pwd(password);
            UserSession.persistCurrentUser(activity.castSelf());
            activity.startActivity(new Intent(activity, SelectorMemberActivity.class).putExtra("TITLE", "请选择隐私联系人"));
            activity.finish();
        } else {
            activity.showToastText(result.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        // A failed request shows the generic hint and keeps no password.
        activity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        // The waiting dialog is closed here rather than in onSuccess or onError.
        activity.dismissDialog();
    }
}
