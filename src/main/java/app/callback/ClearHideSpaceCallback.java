package app.callback;

import android.content.ContentValues;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.HideSpaceActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.http.error.HttpError;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import app.chat.helper.ApiCallback;

/**
 * Reply to clearing the privacy space: everything hidden is shown again, privacy mode is off and
 * the privacy password is gone.
 */
public class ClearHideSpaceCallback extends ApiCallback<BaseResult> {
    public final HideSpaceActivity activity;

    public ClearHideSpaceCallback(HideSpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult result) {
        // A reply that reports failure shows the server's message and keeps the page open.
        if (result.isSuccess()) {
            ContentValues values = new ContentValues();
            // Unhides contacts, groups and conversations alike, touching only rows currently
            // hidden.
            values.put("is_hide", 0);
            LitePal.updateAll(Contact.class, values, "is_hide = ?", "1");
            LitePal.updateAll(GroupInfo.class, values, "is_hide = ?", "1");
            LitePal.updateAll(Conversation.class, values, "is_hide = ?", "1");
            // The local user changes come after the database update and are then saved through
            // persistCurrentUser.
            UserSession.getCurrentUser().setPrivacy_model_isopen(0);
            UserSession.getCurrentUser().setPrivacy_model_pwd("");
            UserSession.persistCurrentUser(activity.castSelf());
            EventBus.getDefault().post(new EventMessage<>(1288));
            EventBus.getDefault().post(new EventMessage<>(770));
            activity.finish();
        } else {
            activity.showToastText(result.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        activity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }
}
