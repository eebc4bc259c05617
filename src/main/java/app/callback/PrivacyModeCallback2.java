/*
 * Applies the privacy mode setting once the server confirms it. On success it stores privacyOpen
 * on the current user and persists it, posts three sticky EventBus events, switches the bottom
 * navigation to the home tab and calls onCallEvent. A failed result shows the server message, an
 * HTTP error shows a fixed string, and onFinish dismisses the dialog.
 */
package app.callback;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.http.error.HttpError;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐私模式API回调（MainActivity）
 */
public class PrivacyModeCallback2 extends ApiCallback {
    public final MainActivity mainActivity;
    /**
     * Value written to the user's privacy_model_isopen on success.
     */
    public final int privacyOpen;

    public PrivacyModeCallback2(MainActivity activity, int open) {
        this.mainActivity = activity;
        this.privacyOpen = open;
    }

    @Override
    public void onSuccess(Object result) {
        BaseResult baseResult = (BaseResult) result;
        if (baseResult.isSuccess()) {
            UserSession.getCurrentUser().setPrivacy_model_isopen(privacyOpen);
            // Saving comes before the events, so any subscriber that reads the stored user gets
            // the new privacy value.
            UserSession.persistCurrentUser(mainActivity.castSelf());
            EventBus.getDefault().postSticky(new EventMessage(1288));
            EventBus.getDefault().postSticky(new EventMessage(770));
            EventBus.getDefault().postSticky(new EventMessage(771));
            mainActivity.mBottomNavigationView.setSelectedItemId(R.id.menu_home);
            mainActivity.onCallEvent();
        } else {
            mainActivity.showToastText(baseResult.getMsg());
        }
    }

    @Override
    public void onError(HttpError e) {
        mainActivity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        mainActivity.dismissDialog();
    }
}
