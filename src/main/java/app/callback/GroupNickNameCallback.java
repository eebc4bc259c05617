/*
 * Handles the reply to renaming the current user's nickname within a group. On code 200 it writes
 * the name to the current user's row in the member adapter, refreshes that row and sets the
 * my-nickname text. Any other code shows the server's message, and dialogs are closed in every
 * case.
 */
package app.callback;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.BaseResult;

import com.talravia.jtchat.base.util.UserSession;
import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;

//修改群备注昵称的回调
public class GroupNickNameCallback extends ApiCallback {

    public final GroupDetailActivity activity;
    public final String nickName;

    public GroupNickNameCallback(GroupDetailActivity activity, String nickName) {
        this.activity = activity;
        this.nickName = nickName;
    }

    @Override
    public void onSuccess(Object response) {
        BaseResult baseResult = (BaseResult) response;
        if (baseResult.getCode() == 200) {
            // The loop stops at the first row whose user id equals the session user. If no row
            // matches, neither the list nor tvMyNickname changes.
            for (int i = 0; i < activity.memberAdapter.getDataCount(); i++) {
                if (activity.memberAdapter.getItem(i).getUser_id() == UserSession.getCurrentUser().getId()) {
                    activity.memberAdapter.getItem(i).setUser_nick_name(nickName);
                    activity.memberAdapter.notifyItemChanged(i);
                    activity.tvMyNickname.setText(nickName);
                    break;
                }
            }
        } else {
            activity.showToastText(baseResult.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        // Request failures show a fixed string resource instead of a server message.
        activity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        activity.dismissAllDialogs();
    }
}
