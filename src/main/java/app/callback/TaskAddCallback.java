/*
 * Handles the reply to submitting a new task from TaskAddActivity. The success callback shows the
 * server message whatever its flag. On success it posts a task event with value 0, posts another
 * with value 1 if the chosen start time lies within a minute of now, and closes the activity.
 * Errors show the HTTP error text, and onFinish dismisses the dialogs.
 */
package app.callback;

import android.text.TextUtils;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;
import app.chat.helper.DateUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * TaskAddActivity提交任务API回调
 */
public class TaskAddCallback extends ApiCallback {
    public final TaskAddActivity taskActivity;

    public TaskAddCallback(TaskAddActivity activity) {
        this.taskActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        BaseResult baseResult = (BaseResult) result;
        taskActivity.showToastMessage(baseResult.getMsg());
        if (baseResult.isSuccess()) {
            EventBus.getDefault().post(EventMessage.obtain(256, 0));
            if (!TextUtils.isEmpty(taskActivity.tvStarttime.getText().toString())) {
                // The text is parsed with the pattern yyyy-MM-dd HH:mm, so the start time has no
                // seconds.
                Date date = DateUtils.parseDate(taskActivity.tvStarttime.getText().toString(), "yyyy-MM-dd HH:mm");
                long dGMTTime = date.getTime();
                long interval = Math.abs(System.currentTimeMillis() - dGMTTime);
                // The difference is absolute, so a start just before or just after now counts. For
                // example, now at 10:00:30 with a start of 10:00 gives 30000 ms, which is under
                // 60000 and posts the event.
                if (interval < 1000 * 60) {
                    EventBus.getDefault().post(EventMessage.obtain(256, 1));
                }
            }
            taskActivity.finish();
        }
    }

    @Override
    public void onError(HttpError e) {
        taskActivity.showToastMessage(e.message);
    }

    @Override
    public void onFinish() {
        taskActivity.dismissAllDialogs();
    }
}
