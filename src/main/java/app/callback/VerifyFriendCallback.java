/*
 * Applies the result of toggling friend verification on the settings screen. Success saves the
 * switch's current state to the session user, failure flips the switch back, and the server
 * message is shown either way.
 */
package app.callback;

import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.bean.BaseResult;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;
import com.talravia.http.error.HttpError;

public class VerifyFriendCallback extends ApiCallback {

    public final SettingActivity activity;

    public VerifyFriendCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        BaseResult result = (BaseResult) data;
        this.activity.showDialogHints();
        if (result.isSuccess()) {
            UserSession.getCurrentUser().setIs_verify_friend(this.activity.mCheckFriendSwitch.isChecked());
            UserSession.saveUser(this.activity.castSelf(), UserSession.getCurrentUser());
        } else {
            // The switch is read as already showing the requested state, so inverting it restores
            // the previous value.
            this.activity.mCheckFriendSwitch.setChecked(!this.activity.mCheckFriendSwitch.isChecked());
        }
        this.activity.showToastMessage(result.getMsg());
    }

    @Override
    public void onError(HttpError error) { }

    @Override
    public void onFinish() {
        this.activity.dismissAllDialogs();
    }
}
