package app.callback;

import com.talravia.jtchat.activity.SelectorLabelActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.TaskLabelInfo;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;

/**
 * Puts the label the server made at the end of the label screen's available list; the waiting
 * dialog closes whether the request succeeds or fails.
 */
public class LabelAddCallback extends ApiCallback<BaseResult<TaskLabelInfo>> {
    public final SelectorLabelActivity activity;

    public LabelAddCallback(SelectorLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult<TaskLabelInfo> data) {
        if (data.isSuccess()) {
            // The new label goes after the existing ones, so the "add label" entry stays at
            // position 0.
            activity.labelAdapter.addItem(data.getData());
        } else {
            activity.showToastMessage(data.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        // The HTTP error's own message is shown as it is.
        activity.showToastMessage(error.message);
    }

    @Override
    public void onFinish() {
        activity.dismissAllDialogs();
    }
}
