/*
 * Handles the reply to a privacy-mode request sent from the mine fragment. On a successful result
 * it stores the given mode in the session user, persists it and broadcasts a series of event
 * codes; a failed result shows the server's message and a network error shows a fixed error
 * string. onFinish hides the loading indicator.
 */
package app.message;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;
import app.util.AppUtils;

import com.talravia.http.error.HttpError;

import org.greenrobot.eventbus.EventBus;

public class PrivacyModeCallback extends ApiCallback {
    public final MineFragment fragment;
    public final int mode;

    public PrivacyModeCallback(MineFragment mineFragment, int i) {
        this.fragment = mineFragment;
        this.mode = i;
    }

    @Override // app.chat.helper.ApiCallback
    public void onSuccess(Object obj) {
        BaseResult baseResult = (BaseResult) obj;
        if (baseResult.isSuccess()) {
            UserSession.getCurrentUser().setPrivacy_model_isopen(mode);
            UserSession.persistCurrentUser(fragment.getActivity());

            // Code 771 is the one the mine fragment reacts to by reloading its user views, and
            // 1536 is posted sticky so subscribers that register later still receive it.
            EventBus.getDefault().post(new EventMessage<>(1288));
            EventBus.getDefault().post(new EventMessage<>(770));
            EventBus.getDefault().postSticky(new EventMessage(1536));

            //通知用户视图
            AppUtils.postEventMessage(771, EventBus.getDefault());

            if (mode == 1) {
                EventBus.getDefault().post(new EventMessage<>(1537, R.id.menu_home));
            }


            // This toast is shown on every successful reply, whatever the mode.
            fragment.showToast("已进入隐私空间！");
        } else {
            fragment.showToast(baseResult.getMsg());
        }
    }

    @Override // app.chat.helper.ApiCallback
    public void onError(HttpError httpError) {
        fragment.showToast(R.string.hint_layout_error_request);
    }

    @Override // app.chat.helper.ApiCallback
    public void onFinish() {
        fragment.hideLoading();
    }


}
