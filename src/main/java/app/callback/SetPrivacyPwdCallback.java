package app.callback;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.HideSpaceActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;

/**
 * Reply to changing the privacy password: on success the new one is kept.
 */
public class SetPrivacyPwdCallback extends ApiCallback<BaseResult> {
    public final HideSpaceActivity activity;
    public final String password;

    public SetPrivacyPwdCallback(HideSpaceActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(BaseResult result) {
        // Only an accepted change is stored and persisted; otherwise the session keeps the old
        // password.
        if (result.isSuccess()) {
            UserSession.getCurrentUser().setPrivacy_model_pwd(password);
            UserSession.persistCurrentUser(activity.castSelf());
            activity.showToastText("隐私密码修改成功");
        } else {
            activity.showToastText(result.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        // A failed request shows the generic hint and keeps the old password.
        activity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        // The waiting dialog is closed here after either reply.
        activity.dismissDialog();
    }
}
