/*
 * Handles the result of a task action on the detail screen. Every result reply dismisses the
 * dialog and toasts the server message. On success it re-enables the screen and posts EventMessage
 * code 256 updates on the default EventBus. It then either leaves the screen or reloads the task
 * detail.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;
import app.chat.helper.DateUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class TaskDetailCallback extends ApiCallback {
    public final TaskDetailActivity activity;
    public final long taskId;
    public final int type;

    public TaskDetailCallback(TaskDetailActivity activity, long taskId, int type) {
        this.activity = activity;
        this.taskId = taskId;
        this.type = type;
    }

    @Override
    public void onSuccess(Object t) {
        BaseResult baseResult = (BaseResult) t;
        activity.dismissDialog();
        activity.showToastText(baseResult.getMsg());
        if (baseResult.isSuccess()) {
            activity.enabled = true;
            // With taskId 0 and type 1 it posts states 2 then 4; with type 2 it posts 2, then 3 if
            // the end time has passed or 1 if not; both leave through onBackPressed without
            // reloading.
            if (taskId == 0) {
                int i = type;
                if (i == 1 || i == 2) {
                    EventBus.getDefault().post(EventMessage.obtain(256, 2));
                    if (i == 1) {
                        EventBus.getDefault().post(EventMessage.obtain(256, 4));
                    } else if (i == 2) {
                        // The end time is parsed with the yyyy/MM/dd HH:mm:ss pattern and compared
                        // with the device clock in milliseconds.
                        Date endDate = DateUtils.parseDate(activity.taskDetail.getEnd_time(), "yyyy/MM/dd HH:mm:ss");
                        if (System.currentTimeMillis() > endDate.getTime()) {
                            EventBus.getDefault().post(EventMessage.obtain(256, 3));
                        } else {
                            EventBus.getDefault().post(EventMessage.obtain(256, 1));
                        }
                    }
                    activity.onBackPressed();
                    return;
                }
            }
            // A positive taskId posts the activity's current taskState; taskId 0 with any other
            // type, or a negative id, posts nothing and only reloads.
            if (taskId > 0) {
                EventBus.getDefault().post(EventMessage.obtain(256, activity.taskState));
            }
            activity.loadTaskDetail();
        }
    }

    @Override
    public void onError(HttpError error) {
        // Transport errors toast the error text and dismiss the dialog without changing enabled.
        activity.showToastMessage(error.message);
        activity.dismissDialog();
    }

    @Override
    public void onFinish() {
    }
}
