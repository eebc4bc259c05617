/*
 * A list preloaded with one TaskUserInfo for the task's person in charge, filled from the
 * activity's taskDetail, which must already be set when the list is built.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskUserInfo;

import java.util.ArrayList;

public class TaskChargeUserList extends ArrayList<TaskUserInfo> {
    public final TaskAddActivity activity;

    public TaskChargeUserList(TaskAddActivity activity) {
        this.activity = activity;
        TaskUserInfo userInfo = new TaskUserInfo();
        userInfo.setUser_name(activity.taskDetail.getCharge_name());
        userInfo.setUser_avatar(activity.taskDetail.getCharge_name());
        userInfo.setUser_id(activity.taskDetail.getCharge_user());
        this.add(userInfo);
    }
}
