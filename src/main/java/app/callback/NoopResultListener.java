/*
 * An activity result callback that does nothing: the constructor ignores its listener argument,
 * and onResult ignores the result code and data.
 */
package app.callback;

import android.content.Intent;

import com.talravia.jtchat.activity.SysMessageActivity;
import com.talravia.jtchat.base.BaseActivity;

/**
 * SysMessageActivity空结果监听
 */
public class NoopResultListener implements BaseActivity.ActivityResultCallback {
    public NoopResultListener(SysMessageActivity.ItemClickListener listener) {
    }
    @Override
    public void onResult(int resultCode, Intent data) {
    }
}
