/*
 * Fills the task edit form of a TaskAddActivity from a loaded task-detail response. onSuccess
 * stores the returned detail in the activity's taskDetail field and then copies its values into
 * the activity's text views, adapters and setters. A non-success result or an HTTP error is shown
 * as a toast, and onFinish dismisses the activity's dialogs. The callback writes straight into
 * public fields of the activity, so those views and adapters must already exist when the response
 * arrives.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.TaskDetailInfo;

import com.talravia.http.error.HttpError;
import app.chat.helper.ApiCallback;

public class TaskAddCallback2 extends ApiCallback<BaseResult<TaskDetailInfo>> {
    public final TaskAddActivity activity;

    public TaskAddCallback2(TaskAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResult<TaskDetailInfo> data) {
        if (data.isSuccess()) {
            // taskDetail is assigned first because every following line reads the values back
            // through the activity field.
            activity.taskDetail = data.getData();
            activity.etTitle.setText(activity.taskDetail.getTask_title());
            activity.etDes.setText(activity.taskDetail.getDescribe());
            activity.tvStarttime.setText(activity.taskDetail.getBegin_time());
            activity.tvEndtime.setText(activity.taskDetail.getEnd_time());
            // Appending an empty string turns the task time into a String before it is passed to
            // setText.
            activity.etPlanwork.setText(activity.taskDetail.getTask_time() + "");
            activity.setPriority(activity.taskDetail.getPriority());
            // Each list-valued field is checked for null, so a missing list leaves that section as
            // it was. Labels are appended with addItems, while child tasks and attachments replace
            // the adapter data with setData.
            if(activity.taskDetail.getTask_label() != null)
                activity.labelAdapter.addItems(activity.taskDetail.getTask_label());
            if(activity.taskDetail.getTask_child() != null)
                activity.childTaskAdapter.setData(activity.taskDetail.getTask_child());
            // Leaders are set on every successful response, unlike the null-guarded lists around
            // it.
            activity.setLeaders(new TaskChargeUserList(activity));
            if(activity.taskDetail.getTask_approvals() != null)
                activity.setReviewers(activity.taskDetail.getTask_approvals());
            if(activity.taskDetail.getTask_participants() != null)
                activity.setParticipants(activity.taskDetail.getTask_participants());
            if(activity.taskDetail.getTask_file() != null)
                activity.attachmentAdapter.setData(activity.taskDetail.getTask_file());
        }else{
            // A non-success result shows the server message and leaves the form unchanged.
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
