/*
 * Applies the server reply to answering a friend invitation. On code 200 it shows the message and
 * deletes stored type-1 messages from the inviter. For action "1" it also saves the inviter as a
 * friend contact, broadcasts a contact refresh and shows the privacy tip. It then saves the
 * invitation's new state and reloads the list.
 */
package app.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Invitation;

import org.litepal.LitePal;

public class InvitationResultHandler extends Handler {

    public final InvitationListActivity activity;
    public final Invitation invitation;
    /**
     * Action code sent with the request. Only "1" creates the contact; any other value only sets
     * state 2.
     */
    public final String action;
    public final String nickname;

    public InvitationResultHandler(InvitationListActivity activity,
                                   Invitation invitation,
                                   String action,
                                   String nickname) {
        this.activity = activity;
        this.invitation = invitation;
        this.action = action;
        this.nickname = nickname;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.dismissAllDialogs();
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") == 200) {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                    // Messages with message_type 1 from this inviter are removed for every action,
                    // before the branch below.
                    LitePal.deleteAll(com.talravia.jtchat.bean.Message.class, "message_type = ? and from_user_id = ?",
                            String.valueOf(1), String.valueOf(this.invitation.getUser_id()));
                    if (this.action.equals("1")) {
                        Contact contact = new Contact();
                        contact.setIs_friend(true);
                        contact.setUser_id(this.invitation.getUser_id());
                        // Fields cross over: the invitation's user_nick fills user_name, and its
                        // user_name fills user_mobile.
                        contact.setUser_name(this.invitation.getUser_nick());
                        contact.setUser_mobile(this.invitation.getUser_name());
                        contact.setUser_avatar(this.invitation.getUser_avatar());
                        contact.setFriend_nick(this.nickname);
                        contact.setUser_sex(this.invitation.getUser_sex());
                        contact.saveOrUpdate("user_id = ?", String.valueOf(this.invitation.getUser_id()));
                        MyApplication.appHelper.sendBroadcast(new Intent("RECEIVER_REFRESH_CONTACT"));
                        // State 1 follows action "1" and state 2 any other action. saveOrUpdate
                        // below keys the row by the inviter's user_id.
                        this.invitation.setState(1);
                        InvitationListActivity.showPrivacyTip(this.activity);
                    } else {
                        this.invitation.setState(2);
                    }
                    this.invitation.saveOrUpdate("user_id = ?", String.valueOf(this.invitation.getUser_id()));
                    // Reloading runs after the save, so the list reads the new state.
                    InvitationListActivity.reloadInvitations(this.activity);
                } else {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                this.activity.showToastMessage("设置失败，请稍候重试！");
            }
        } else {
            this.activity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
