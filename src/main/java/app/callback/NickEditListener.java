package app.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.base.util.UserSession;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;
import common.util.ApiClient;
import okhttp3.FormBody;

/**
 * Saves the nickname typed into the nickname dialog through the profile endpoint
 * (UserHandler.ashx, action updateuser); on success the session user and the page take it.
 */
public class NickEditListener implements DialogCallback<String> {

    public final UserDetailActivity activity;

    public NickEditListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, String data) {
        // Surrounding spaces are dropped, so a nickname of only spaces counts as empty and nothing
        // is sent.
        final String nick = data.trim();
        if (TextUtils.isEmpty(nick)) {
            activity.showToastText("昵称不能为空");
            return;
        }
        activity.showDialogHints();
        // An ordered JSONObject keeps insertion order, so ID is written before NAME.
        JSONObject json = new JSONObject(true);
        // The id is sent as a string.
        json.put("ID", String.valueOf(UserSession.getCurrentUser().getId()));
        json.put("NAME", nick);
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "updateuser");
        params.add("data", json.toJSONString());
        ApiClient.post("UserHandler.ashx", params.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The hint dialog closes on every reply, before the reply is read.
                activity.dismissAllDialogs();
                // Only what 1 with a body is a reply; anything else is treated as a network
                // failure.
                if (msg.what == 1 && msg.obj != null) {
                    try {
                        // UserHandler.ashx marks success with the string "1".
                        if ("1".equals(JSON.parseObject(msg.obj.toString()).getString("code"))) {
                            // The session user, its stored copy and the page change only after the
                            // server accepted the name.
                            UserSession.getCurrentUser().setNick_name(nick);
                            UserSession.persistCurrentUser(activity);
                            activity.tvNickName.setText(nick);
                            activity.showToastMessage("保存成功！");
                        } else {
                            activity.showToastMessage("更新失败，请稍候重试！");
                        }
                    } catch (Exception e) {
                        // A body that is not JSON counts as a network failure too.
                        activity.showToastMessage("网络开小差了，请稍候重试！");
                    }
                } else {
                    activity.showToastMessage("网络开小差了，请稍候重试！");
                }
            }
        });
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {
    }
}
