/*
 * Runs when the delete-friend confirmation returns data. It shows a spinner and posts the
 * contact's id to the friend-delete endpoint. On reply it hides the spinner, shows the server's
 * message and, for code 200, removes the contact locally through ChatHelper. The dialog data
 * itself is not read.
 */
package app.message;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.fragment.ContactFragment;

import common.util.ApiClient;

import app.callback2.DialogCallback;
import app.chat.helper.ChatHelper;
import app.ui.ConfigurableDialogFragment;
import app.util.AppUtils;

import java.util.ArrayList;

public class DeleteFriendCallback implements DialogCallback {

    public final ContactFragment fragment;
    public final long userId;

    public DeleteFriendCallback(ContactFragment fragment, long userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        fragment.showLoading();
        String value = AppUtils.appendLongAndString(new StringBuilder(), userId, "");
        // 按表单规则编码参数名和参数值
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder().add("to_user_id", value);
        // A Handler built with no looper binds to the calling thread's looper, so the reply is
        // handled on the thread that ran onDialogData.
        ApiClient.post("/FriendApi/Delete", form.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The spinner is hidden before any branch, so every reply, good or bad, clears it.
                fragment.hideLoading();
                if (msg.what == 1 && msg.obj != null) {
                    try {
                        JSONObject json = JSON.parseObject(msg.obj.toString());
                        // 显示提示信息
                        fragment.showToast(json.getString("msg"));
                        // The server message is shown even for failure codes; only code 200
                        // deletes the local contact.
                        if (json.getIntValue("code") == 200) {
                            ChatHelper.getInstance().deleteContact(userId);
                        }
                    } catch (Exception e) {
                        fragment.showToast("操作失败，请稍候重试！");
                    }
                } else {
                    fragment.showToast("网络开小差了，请稍候重试！");
                }
            }
        });
    }

}
