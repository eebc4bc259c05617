/*
 * When the opened screen returns RESULT_OK, the task list starts its pull-to-refresh animation,
 * and the layout's refresh listener then reloads the list in full.
 */
package app.message;

import android.app.Activity;
import android.content.Intent;

import com.talravia.jtchat.base.BaseActivity;

public class RefreshStopCallback implements BaseActivity.ActivityResultCallback {
    public final TaskListFragment refreshable;

    public RefreshStopCallback(TaskListFragment refreshable) {
        this.refreshable=refreshable;
    }

    @Override
    public void onResult(int code, Intent data) {
        if (code == Activity.RESULT_OK) {
            refreshable.autoRefresh();
        }
    }
}
