/*
 * Handles the server reply to deleting a friend from the detail screen. On code 200 it removes the
 * contact through ChatHelper using the activity's userId, shows the server message and closes the
 * screen; otherwise it only shows a message.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.FriendDetailActivity;

import app.chat.helper.ChatHelper;

public class DeleteFriendHandler extends Handler {

    public final FriendDetailActivity activity;

    public DeleteFriendHandler(FriendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.dismissAllDialogs();
        // A reply is processed only when what is 1 and obj is non-null; anything else is treated
        // as a network failure.
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") == 200) {
                    ChatHelper.getInstance().deleteContact(this.activity.userId);
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                    this.activity.finish();
                } else {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                this.activity.showToastMessage("操作失败，请稍候重试！");
            }
        } else {
            this.activity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
