/*
 * Handles a version check started from the settings screen. A code 200 reply whose version_number
 * is above the installed version code opens an UpdateDialog filled from the reply's data; an equal
 * or lower number shows an up-to-date toast. Non-200 codes, parse errors and failed requests each
 * show a check-failed toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.SettingActivity;

import common.util.ApiClient;

import app.core.chat.common.dialog.UpdateDialog;

/**
 * 设置页面检查版本更新Handler
 */
public class SettingUpdateHandler extends Handler {
    public final SettingActivity settingActivity;

    public SettingUpdateHandler(SettingActivity activity) {
        this.settingActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dialogs close first, so every outcome below clears them.
        settingActivity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    // A missing data object gives null here, and the next line then throws, which
                    // ends in the check-failed toast.
                    JSONObject d = o.getJSONObject("data");
                    // The server number must be strictly greater: server 12 against installed 12
                    // falls to the up-to-date toast, while 13 against 12 opens the dialog.
                    if (d.getIntValue("version_number") > ApiClient.getVersionCode(settingActivity)) {
                        UpdateDialog updateDialog = new UpdateDialog(settingActivity);
                        updateDialog.tvVersion.setText("V" + d.getString("version"));
                        updateDialog.tvFileSize.setText(d.getString("file_size"));
                        // Only force_update equal to 1 forces the update. Any other value,
                        // including a missing field read as 0, leaves it optional.
                        updateDialog.setForceUpdate(d.getIntValue("force_update") == 1);
                        updateDialog.setUpdateContent(d.getString("update_content"));
                        updateDialog.downloadUrl = d.getString("download_url");
                        updateDialog.show();
                    } else {
                        settingActivity.showToastMessage("已是最新版本无需更新！");
                    }
                } else {
                    settingActivity.showToastMessage("检查更新失败，请稍后重试！");
                }
            } catch (Exception e) {
                settingActivity.showToastMessage("检查更新失败，请稍后重试！");
            }
        } else {
            settingActivity.showToastMessage("检查更新失败，请检查网络！");
        }
    }
}
