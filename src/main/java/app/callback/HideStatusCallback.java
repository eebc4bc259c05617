/*
 * Applies a hide or unhide of contacts or groups after the server confirms it. For each id in
 * targetIds, is_hide is set to 1 or 0 on its Contact or GroupInfo row and on the matching
 * Conversation row. Then two sticky EventBus events go out and MainActivity refreshes through
 * onCallEvent. A failed result shows the server message, an HTTP error shows a fixed string, and
 * onFinish dismisses the dialog.
 */
package app.callback;

import android.content.ContentValues;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;

import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;

import java.util.List;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

/**
 * MainActivity会话隐藏API回调
 */
public class HideStatusCallback extends ApiCallback {
    /**
     * This is a raw list that onSuccess reads as Long ids, so any other element type throws
     * ClassCastException in the loop.
     */
    public final List targetIds;
    public final boolean hidden;
    public final MainActivity mainActivity;
    /**
     * A value of 2 selects contacts and any other value selects groups. The same value is the
     * message_type used to find the conversations.
     */
    public final int targetType;

    public HideStatusCallback(MainActivity activity, List ids, boolean hide, int type) {
        this.mainActivity = activity;
        this.targetIds = ids;
        this.hidden = hide;
        this.targetType = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        BaseResult baseResult = (BaseResult) result;
        if (baseResult.isSuccess()) {
            // Example: targetType 2, ids [5] and hidden true set is_hide 1 on Contact user_id 5
            // and on the Conversation with message_type 2 and target 5.
            for (Long id : (List<Long>) targetIds) {
                ContentValues values = new ContentValues();
                values.put("is_hide", hidden ? 1 : 0);
                if (targetType == 2) {
                    LitePal.updateAll(Contact.class, values, "user_id = ?", "" + String.valueOf(id));
                } else {
                    LitePal.updateAll(GroupInfo.class, values, "group_id = ?", "" + String.valueOf(id));
                }
                LitePal.updateAll(Conversation.class, values, "message_type = ? and target = ?",
                        targetType + "", "" + String.valueOf(id));
            }
            EventBus.getDefault().postSticky(new EventMessage(1288));
            EventBus.getDefault().postSticky(new EventMessage(770));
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
