/*
 * Handles MainActivity's startup version check, whose reply also carries the server time. A
 * non-zero time, given in seconds, is stored in milliseconds together with the elapsedRealtime at
 * that moment. If version_number is above the installed code, an UpdateDialog opens and the method
 * returns. Otherwise, including on a non-200 code, the permission guide is posted. Parse errors
 * and failed requests do nothing beyond closing dialogs.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.MainActivity;

import com.talravia.jtchat.base.util.UserSession;

import common.util.ApiClient;

import app.core.chat.common.dialog.UpdateDialog;

/**
 * MainActivity版本检查Handler
 */
public class VersionTimeHandler extends Handler {
    public final MainActivity mainActivity;

    public VersionTimeHandler(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        mainActivity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    JSONObject d = o.getJSONObject("data");
                    long t = d.getLongValue("time");
                    // A time of 0, which is also what a missing field reads as, leaves the stored
                    // values untouched.
                    if (t != 0) {
                        // Example: a time of 1000 s is stored as 1000000 ms, and the
                        // elapsedRealtime saved beside it marks when that server time was
                        // received.
                        UserSession.appStartWallTime = t * 1000L;
                        UserSession.appStartElapsed = SystemClock.elapsedRealtime();
                    }
                    if (d.getIntValue("version_number") > ApiClient.getVersionCode(mainActivity)) {
                        UpdateDialog updateDialog = new UpdateDialog(mainActivity.castSelf());
                        updateDialog.tvVersion.setText("V" + d.getString("version"));
                        updateDialog.tvFileSize.setText(d.getString("file_size"));
                        updateDialog.setForceUpdate(d.getIntValue("force_update") == 1);
                        updateDialog.setUpdateContent(d.getString("update_content"));
                        updateDialog.downloadUrl = d.getString("download_url");
                        updateDialog.show();
                        // Returning here skips the permission guide while the update dialog is
                        // showing.
                        return;
                    }
                }
                MainActivity.postPermissionGuideFromClick(mainActivity);
            } catch (Exception e) {
            }
        }
    }
}
