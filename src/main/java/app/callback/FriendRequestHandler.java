/*
 * Handles the reply after requesting friendship or setting a nickname for the contact on the
 * detail screen. On code 200 there are two paths. If already friends, it saves a friend Contact
 * with the new nickname. If not, it stores the nickname on existing rows and reports the pending
 * invitation. Both paths then post an event, rename the matching conversation and close the
 * screen.
 */
package app.callback;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.bean.AddFriendInfo;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;

import common.util.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class FriendRequestHandler extends Handler {

    public final FriendDetailActivity activity;
    public final String nickname;

    public FriendRequestHandler(FriendDetailActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.dismissAllDialogs();
        if (message.what == 1 && message.obj != null) {
            try {
                AddFriendInfo info = ApiClient.fromJson(message.obj.toString(), AddFriendInfo.class);
                if (info.getCode() == 200) {
                    // is_friend in the reply picks the path. Already friends means the contact row
                    // is rebuilt and saved, keyed by the current contact's user_id.
                    if (info.getData().isIs_friend()) {
                        Contact contact = new Contact();
                        contact.setIs_friend(true);
                        contact.setUser_name(this.activity.contact.getUser_name());
                        contact.setFriend_nick(this.nickname);
                        contact.setUser_avatar(this.activity.contact.getUser_avatar());
                        contact.setUser_id(this.activity.contact.getUser_id());
                        contact.saveOrUpdate("user_id = ?", String.valueOf(this.activity.contact.getUser_id()));
                        EventBus.getDefault().post(new EventMessage(770));
                    } else {
                        // Not yet friends: only friend_nick changes on rows with this user_id, and
                        // other columns keep their values.
                        ContentValues values = new ContentValues();
                        values.put("friend_nick", this.nickname);
                        LitePal.updateAll(Contact.class, values, "user_id = ?",
                                String.valueOf(this.activity.contact.getUser_id()));
                        this.activity.showToastMessage("好友邀请已发送，等待对方验证！");
                    }
                    EventBus.getDefault().post(new EventMessage(2050));
                    // Looks up the conversation with message_type "2" for this user. When one
                    // exists, its name becomes the new nickname and an event carrying the
                    // conversation is posted.
                    Conversation conversation = LitePal.where("message_type = ? and target = ?",
                            "2", String.valueOf(this.activity.contact.getUser_id())).findFirst(Conversation.class);
                    if (conversation != null) {
                        conversation.setName(this.nickname);
                        conversation.save();
                        EventBus.getDefault().post(new EventMessage(1281, conversation));
                    }
                    this.activity.finish();
                    return;
                }
                // A non-200 code shows the server message and keeps the screen open.
                this.activity.showToastMessage(info.getMsg());
                return;
            } catch (Exception e) {
                this.activity.showToastMessage("设置失败，请稍候重试！");
                return;
            }
        }
        this.activity.showToastMessage("网络开小差了，请稍候重试！");
    }
}
