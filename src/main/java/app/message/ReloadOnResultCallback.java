/*
 * When the edit screen returns RESULT_OK, the task list clears and reloads from page one straight
 * away, without the refresh animation.
 */
package app.message;

import android.app.Activity;
import android.content.Intent;

import com.talravia.jtchat.base.BaseActivity;

public class ReloadOnResultCallback implements BaseActivity.ActivityResultCallback {
    public final TaskListFragment reloadable;

    public ReloadOnResultCallback(TaskListFragment reloadable) {
        this.reloadable=reloadable;
    }
    @Override
    public void onResult(int code, Intent data) {
        if(code== Activity.RESULT_OK){
            reloadable.reloadTasks();
        }
    }
}
