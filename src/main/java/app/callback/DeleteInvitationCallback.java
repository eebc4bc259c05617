/*
 * Completes deleting one invitation after the API call. onSuccess shows the server message, and on
 * success it also deletes the invitation locally, removes its list row and refreshes the empty
 * view. onFinish dismisses the dialogs.
 */
package app.callback;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Invitation;

import app.chat.helper.ApiCallback;
import com.talravia.http.error.HttpError;

public class DeleteInvitationCallback extends ApiCallback {

    public final InvitationListActivity activity;
    public final Invitation invitation;
    /**
     * Adapter index of the row to drop. removeItem uses it directly, so it must still match this
     * invitation when the reply arrives.
     */
    public final int position;

    public DeleteInvitationCallback(InvitationListActivity activity, Invitation invitation, int position) {
        this.activity = activity;
        this.invitation = invitation;
        this.position = position;
    }

    @Override
    public void onSuccess(Object data) {
        BaseResult result = (BaseResult) data;
        this.activity.showToastMessage(result.getMsg());
        if (result.isSuccess()) {
            this.invitation.delete();
            this.activity.adapter.removeItem(this.position);
            InvitationListActivity.updateEmptyView(this.activity);
        }
    }

    @Override
    public void onError(HttpError error) {
        this.activity.showToast(R.string.hint_layout_error_network);
    }

    @Override
    public void onFinish() {
        this.activity.dismissAllDialogs();
    }
}
