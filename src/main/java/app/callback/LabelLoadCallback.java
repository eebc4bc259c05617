package app.callback;

import com.talravia.jtchat.activity.SelectorLabelActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.TaskLabelInfo;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the label screen's available list from the server's labels, behind the "add label" entry
 * that position 0 of that list always holds.
 */
public class LabelLoadCallback extends ApiCallback<BaseResult<List<TaskLabelInfo>>> {
    public final SelectorLabelActivity activity;

    public LabelLoadCallback(SelectorLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult<List<TaskLabelInfo>> data) {
        if (data.isSuccess()) {
            // A new list replaces the adapter's data: the "add label" entry first, then the
            // server's labels in their order.
            List<TaskLabelInfo> labels = new ArrayList<>();
            TaskLabelInfo addInfo = new TaskLabelInfo();
            addInfo.setLabel_title("添加标签");
            addInfo.setLabel_color("#3891FD");
            labels.add(addInfo);
            // A null label list leaves only the "add label" entry.
            if (data.getData() != null)
                labels.addAll(data.getData());
            activity.labelAdapter.setData(labels);
        } else {
            // On a refused reply the list already shown is kept.
            activity.showToastMessage(data.getMsg());
        }
    }

    @Override
    public void onError(HttpError error) {
        activity.showToastMessage(error.message);
    }

    @Override
    public void onFinish() {
        activity.dismissAllDialogs();
    }
}
