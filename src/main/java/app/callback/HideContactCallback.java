/*
 * Applies the server's answer to hiding or unhiding a set of contacts. On success, each id's
 * is_hide flag is written to its Contact rows and its message_type "2" conversation rows, then
 * privacy mode 1 is set on the activity. On failure the server message is shown.
 */
package app.callback;

import android.content.ContentValues;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;

import app.chat.helper.ApiCallback;
import com.talravia.http.error.HttpError;

import java.util.List;

import org.litepal.LitePal;

public class HideContactCallback extends ApiCallback {

    public final SelectorMemberActivity activity;
    /**
     * Raw list expected to hold Long user ids. onSuccess casts it, so other element types fail in
     * the loop with ClassCastException.
     */
    public final List contactIds;
    public final boolean hidden;

    public HideContactCallback(SelectorMemberActivity activity, List contactIds, boolean hidden) {
        this.activity = activity;
        this.contactIds = contactIds;
        this.hidden = hidden;
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }

    @Override
    public void onSuccess(Object data) {
        BaseResult result = (BaseResult) data;
        if (result.isSuccess()) {
            for (Long id : (List<Long>) this.contactIds) {
                ContentValues values = new ContentValues();
                // hidden is stored as 1 or 0, and the same values update both tables so the
                // contact and conversation flags match.
                values.put("is_hide", (this.hidden ? 1 : 0));
                LitePal.updateAll(Contact.class, values, "user_id = ?", String.valueOf(id));
                LitePal.updateAll(Conversation.class, values, "message_type = ? and target = ?", "2", String.valueOf(id));
            }
            SelectorMemberActivity.setPrivacyModel(this.activity, 1);
        } else {
            this.activity.showToastText(result.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        this.activity.showToast(R.string.hint_layout_error_request);
    }
}
