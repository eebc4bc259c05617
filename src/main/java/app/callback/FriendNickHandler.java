/*
 * Applies a friend's new remark name once the server accepts it. On code 200 it writes friendNick
 * into the activity's contact and name view, saves the contact by user_id, sends a local refresh
 * broadcast and posts three EventBus events, the last carrying that friend's one-to-one
 * conversation. A non-200 code shows the server's msg. A parse error, or a message that is not
 * what == 1 with an object, shows a retry toast.
 */
package app.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

/**
 * FriendDetailActivity备注更新Handler
 */
public class FriendNickHandler extends Handler {
    public final FriendDetailActivity friendActivity;
    public final String friendNick;

    public FriendNickHandler(FriendDetailActivity activity, String nick) {
        this.friendActivity = activity;
        this.friendNick = nick;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    friendActivity.contact.setFriend_nick(friendNick);
                    friendActivity.mNick.setText(friendNick);
                    // The save comes after the in-memory change, so the row keyed by user_id gets
                    // the new remark.
                    friendActivity.contact.saveOrUpdate("user_id = ?", String.valueOf(friendActivity.contact.getUser_id()));
                    MyApplication.broadcastManager.sendBroadcast(new Intent("RECEIVER_REFRESH_CONTACT"));
                    EventBus.getDefault().post(new EventMessage(1280));
                    EventBus.getDefault().post(new EventMessage(769, friendActivity.contact.getUser_id()));
                    // LitePal's findFirst returns null when no conversation has message_type 2 and
                    // this target, so this event may carry null.
                    EventBus.getDefault().post(new EventMessage(1281, LitePal.where("target = ? and message_type = 2", friendActivity.contact.getUser_id() + "")
                            .findFirst(Conversation.class)));
                } else {
                    friendActivity.showToastMessage(o.getString("msg"));
                }
            } catch (Exception e) {
                friendActivity.showToastMessage("操作失败，请稍候重试！");
            }
        } else {
            friendActivity.showToastMessage("操作失败，请稍后重试！");
        }
        // This runs after every branch, so the dialog closes on success and on failure alike.
        friendActivity.dismissAllDialogs();
    }
}
