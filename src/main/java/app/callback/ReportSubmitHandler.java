package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.base.BaseActivity;

/**
 * Handles the report or feedback submit response; on success it thanks the user and closes the screen after
 * two seconds so the toast can be read.
 */
public class ReportSubmitHandler extends Handler {
    public final BaseActivity activity;

    public ReportSubmitHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("code") == 200) {
                    activity.showToastMessage("感谢你的反馈，我们会尽快处理！");
                    // The finish is posted on this same handler, so it runs on this handler's
                    // looper.
                    postDelayed(() -> activity.finish(), 2000);
                    return;
                }
                activity.showToastMessage(object.getString("msg"));
                return;
            } catch (Exception e) {
                activity.showToastMessage("操作失败，请稍候重试！");
                return;
            }
        }
        activity.showToastMessage("网络开小差了，请稍候重试！");
    }
}
