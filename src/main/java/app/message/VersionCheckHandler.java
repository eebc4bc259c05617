/*
 * Receives the version-check reply for the mine fragment as a Handler message, hides the loading
 * indicator, and either opens an update dialog when the server reports a newer version code or
 * shows a toast giving the outcome.
 */
package app.message;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import common.util.ApiClient;

import app.core.chat.common.dialog.UpdateDialog;

public class VersionCheckHandler extends Handler {

    public final MineFragment fragment;

    public VersionCheckHandler(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.hideLoading();
        // Only what == 1 with a non-null payload is parsed; anything else is reported as a network
        // failure.
        if (msg.what == 1 && msg.obj != null) {
            //版本更新接口返回正确时执行
            try {
                JSONObject res = JSON.parseObject(msg.obj.toString());
                if (res.getIntValue("code") == 200) {
                    JSONObject data = res.getJSONObject("data");
                    // Compares the server's integer version_number with the installed version
                    // code; an equal or lower value counts as up to date.
                    if(data.getIntValue("version_number") > ApiClient.getVersionCode(fragment.getContext())) {
                        UpdateDialog dialog = new UpdateDialog(fragment.getActivity());
                        String version = "V" + data.getString("version");
                        dialog.tvVersion.setText(version);
                        dialog.tvFileSize.setText(data.getString("file_size"));
                        // A force_update value of 1 makes the update mandatory; any other value
                        // leaves it optional.
                        dialog.setForceUpdate(data.getIntValue("force_update") == 1);
                        dialog.setUpdateContent(data.getString("update_content"));
                        dialog.downloadUrl = data.getString("download_url");
                        dialog.show();
                    }else {
                        fragment.showToast("已是最新版本无需更新！");
                    }
                } else {
                    fragment.showToast("检查更新失败，请稍后重试！");
                }
            } catch (Exception e) {
                fragment.showToast("检查更新失败，请稍后重试！");
            }
        } else {
            fragment.showToast("检查更新失败，请检查网络！");
        }
    }
}
