/*
 * Runs when the unhide confirmation returns. It asks the server to set privacy type 2 to value 0
 * for one user and no groups. On success it clears is_hide on that contact and its one-to-one
 * conversation in LitePal, drops the row from the fragment's adapter and posts event 1284 with the
 * refreshed conversation. The server's message is shown either way, and the spinner is hidden in
 * onFinish.
 */
package app.message;

import android.content.ContentValues;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.fragment.ContactFragment;

import common.util.ApiClient;

import app.chat.helper.ApiCallback;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;
import app.util.AppUtils;

import com.talravia.http.error.HttpError;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

public class SetContactHiddenCallback implements DialogCallback {

    public final ContactFragment fragment;
    public final long userId;
    public final int position;

    public SetContactHiddenCallback(ContactFragment fragment, long userId, int position) {
        this.fragment = fragment;
        this.userId = userId;
        this.position = position;
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        fragment.showLoading();
        okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
        params.add("type", "2");
        params.add("val", "0");
        // The user list is array text wrapping the single id between "[" and "]", for example
        // "[42]" for userId 42.
        params.add("list_user", AppUtils.appendLongAndString(AppUtils.newBuilderFrom("["), userId, "]"));// 用户
        params.add("list_group", "[]");// 群组
        ApiClient.post("/UserApi/SetPrivacyModel", params.build(), new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                BaseResult response = (BaseResult) object;
                // Local rows change only when the server reports success; otherwise only the toast
                // below runs.
                if (response.isSuccess()) {
                    // 更新联系人状态
                    ContentValues values = new ContentValues();
                    values.put("is_hide", 0);
                    // The same values clear is_hide first on the contact row and then on the
                    // conversation with message_type 2 whose target is this user.
                    LitePal.updateAll(Contact.class, values, "user_id = ?", AppUtils.appendLongAndString(new StringBuilder(), userId, ""));
                    // 更新会话状态
                    LitePal.updateAll(Conversation.class, values, "message_type = ? and target = ?", "2", AppUtils.appendLongAndString(new StringBuilder(), userId, ""));
                    // 移除不再隐藏的好友
                    ContactFragment.getAdapter(fragment).removeItem(position);
                    // 通知会话更新
                    Conversation conversation = LitePal.where("message_type = ? and target = ?",
                            "2",
                            AppUtils.appendLongAndString(new StringBuilder(), userId, "")).findFirst(Conversation.class);
                    // The conversation is read after the updates, so the posted object already
                    // carries is_hide 0. The adapter row was removed by position, so position must
                    // still point at this contact when the reply arrives.
                    EventBus.getDefault().post(new EventMessage(1284, conversation));
                }
                fragment.showToast(response.getMsg());
            }

            @Override
            public void onError(HttpError error) {
                fragment.showToast(R.string.hint_layout_error_request);
            }

            @Override
            public void onFinish() {
                fragment.hideLoading();
            }
        });
    }

}
