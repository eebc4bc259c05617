/*
 * Handles the group-info API response. On a successful result, the returned group goes to the chat
 * helper's group update, and then the activity reloads its chat target. Failed results, errors and
 * the finish callback are ignored.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.GroupInfo;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;
import app.chat.helper.ChatHelper;

public class GroupInfoCallback extends ApiCallback<BaseResult<GroupInfo>> {

    public final ChatActivity activity;

    public GroupInfoCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult<GroupInfo> result) {
        if (result.isSuccess()) {
            ChatHelper.getInstance().updateGroupInfo(result.getData());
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
