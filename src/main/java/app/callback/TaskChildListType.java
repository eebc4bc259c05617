/*
 * A Gson TypeToken that keeps the generic type List<TaskChildInfo> at runtime so Gson can convert
 * that type; the constructor ignores its activity argument.
 */
package app.callback;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskChildInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * TaskAddActivity子任务JSON List类型
 */
public class TaskChildListType extends TypeToken<List<TaskChildInfo>> {
    public TaskChildListType(TaskAddActivity a) {
    }
}
