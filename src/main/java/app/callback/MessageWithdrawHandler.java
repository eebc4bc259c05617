/*
 * Handles the server reply to withdrawing the chat message at a fixed adapter position. On code
 * 200 it informs the other side through CallManager, rewrites the local message as a
 * destroyed-message notice, saves it and refreshes the list. Otherwise it toasts the server
 * message or a generic failure.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.ChatActivity;

import app.call2.CallManager;
import com.talravia.jtchat.base.util.UserSession;

public class MessageWithdrawHandler extends Handler {
    public final ChatActivity chatActivity;
    /**
     * Adapter index of the withdrawn message, used for every lookup below.
     */
    public final int position;

    public MessageWithdrawHandler(ChatActivity chatActivity, int position) {
        this.chatActivity = chatActivity;
        this.position = position;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("code") == 200) {
                    // Sends a withdrawal event carrying the message guid, built as a JSON string
                    // by concatenation and published to ChatActivity.currentUserId.
                    CallManager.InstanceHolder.instance.publishToUser("{\"eventName\":\"withdrawal\",\"guid\":\""
                            + chatActivity.messageAdapter.getItem(position).getGuid() + "\"}",
                            String.valueOf(ChatActivity.currentUserId));
                    // Type 27, the notice text and the server time replace the original message in
                    // place, and save persists the change.
                    chatActivity.messageAdapter.getItem(position).setType(27);
                    chatActivity.messageAdapter.getItem(position).setTitle("你销毁了一条消息");
                    chatActivity.messageAdapter.getItem(position).setContent("你销毁了一条消息");
                    chatActivity.messageAdapter.getItem(position).setTime(UserSession.getServerTime());
                    chatActivity.messageAdapter.getItem(position).save();
                    // Redraws from position to the end of the list; e.g. with 10 items and
                    // position 7, items 7, 8 and 9 are refreshed.
                    chatActivity.messageAdapter.notifyItemRangeChanged(position, chatActivity.messageAdapter.getDataCount() - position);
                    return;
                }
                chatActivity.showToastMessage(object.getString("msg"));
            } catch (Exception e) {
                chatActivity.showToastMessage("消息销毁失败，请稍候重试！");
            }
        } else {
            chatActivity.showToastMessage("消息销毁失败，请稍候重试！");
        }
    }
}
