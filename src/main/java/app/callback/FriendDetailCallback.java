/*
 * Handles the friend-detail API response. On a successful result it copies the returned hidden
 * flag into the contact as 1 or 0 and saves or updates the contact row matched on user_id. It then
 * asks the activity to reload its chat target. Failed results, errors and the finish callback do
 * nothing.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.FriendDetail;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;

public class FriendDetailCallback extends ApiCallback<BaseResult<FriendDetail.DataBeanX>> {

    public final ChatActivity activity;

    public FriendDetailCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult<FriendDetail.DataBeanX> result) {
        if (result.isSuccess()) {
            Contact imTarget = result.getData().getContact();
            imTarget.setIs_hide(result.getData().getIs_hide() ? 1 : 0);
            imTarget.saveOrUpdate("user_id = ?", String.valueOf(imTarget.getUser_id()));
            ChatActivity.loadChatTargetOf(activity);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(HttpError error) {
    }
}
