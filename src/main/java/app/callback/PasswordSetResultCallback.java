/*
 * Returns a newly drawn gesture password to the activity that started GestureLockSetActivity. It
 * puts a result flag of 1 and the password into the result Intent, adds the members list only when
 * it has entries, sets RESULT_OK and finishes the activity.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;

import com.talravia.jtchat.activity.GestureLockSetActivity;

import app.core.chat.widget.gesture.listener.PasswordSetListener;

import java.io.Serializable;

/**
 * 手势密码设置成功回调
 */
public class PasswordSetResultCallback implements PasswordSetListener {
    public final GestureLockSetActivity gestureSetActivity;

    public PasswordSetResultCallback(GestureLockSetActivity activity) {
        this.gestureSetActivity = activity;
    }

    @Override
    public void onPasswordSet() {
        Intent intent = new Intent();
        intent.putExtra("PASSWORD_SET_RESULT", 1);
        intent.putExtra("SSPWD", gestureSetActivity.gestureLockView.getPassword());
        if (gestureSetActivity.members != null && gestureSetActivity.members.size() > 0) {
            // The cast needs the list's runtime class to be Serializable, or it throws
            // ClassCastException.
            intent.putExtra("MEMBERS", (Serializable) gestureSetActivity.members);
        }
        gestureSetActivity.setResult(Activity.RESULT_OK, intent);
        gestureSetActivity.finish();
    }
}
