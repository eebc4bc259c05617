package app.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Invitation;
import com.talravia.jtchat.base.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Handles the reply to accepting or refusing a friend request from its detail page: updates the
 * local contact and invitation the way the request list does, asks that list to reload, and
 * closes the page.
 */
public class ContactAddHandler extends Handler {

    public final UserDetailActivity activity;
    public final Invitation invitation;
    public final String agree;

    public ContactAddHandler(UserDetailActivity activity, Invitation invitation, String agree) {
        this.activity = activity;
        this.invitation = invitation;
        this.agree = agree;
    }

    @Override
    public void handleMessage(Message message) {
        // Dialogs close first on every outcome, including a network failure.
        this.activity.dismissAllDialogs();
        // what 1 with a body is a server reply. Anything else is shown as a network error.
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") == 200) {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                    // Deletes type-1 messages from the requester on accept and refuse alike.
                    LitePal.deleteAll(com.talravia.jtchat.bean.Message.class, "message_type = ? and from_user_id = ?",
                            String.valueOf(1), String.valueOf(this.invitation.getUser_id()));
                    // "1" means accept; the remark typed on the page becomes the friend's nickname.
                    if (this.agree.equals("1")) {
                        Contact contact = new Contact();
                        contact.setIs_friend(true);
                        contact.setUser_id(this.invitation.getUser_id());
                        // The invitation's nick becomes the user name, and its user name goes into
                        // the mobile field.
                        contact.setUser_name(this.invitation.getUser_nick());
                        contact.setUser_mobile(this.invitation.getUser_name());
                        contact.setUser_avatar(this.invitation.getUser_avatar());
                        // An empty remark is stored as an empty friend nick.
                        contact.setFriend_nick(this.activity.etNicknameNew.getText().toString());
                        contact.setUser_sex(this.invitation.getUser_sex());
                        // saveOrUpdate by user_id keeps one contact row per user, so an existing
                        // row is updated.
                        contact.saveOrUpdate("user_id = ?", String.valueOf(this.invitation.getUser_id()));
                        MyApplication.appHelper.sendBroadcast(new Intent("RECEIVER_REFRESH_CONTACT"));
                        this.invitation.setState(1);
                    } else {
                        this.invitation.setState(2);
                    }
                    // The same user_id condition updates the existing invitation row rather than
                    // adding one.
                    this.invitation.saveOrUpdate("user_id = ?", String.valueOf(this.invitation.getUser_id()));
                    // The request list reloads from storage when it sees this sticky event.
                    EventBus.getDefault().postSticky(new EventMessage(EventMessage.TYPE_CHAT_INVITATION_LIST_REFRESH));
                    // In the privacy space the page stays to show why the new friend is not listed.
                    if (this.agree.equals("1") && UserSession.getCurrentUser().getPrivacy_model_isopen()) {
                        this.activity.showPrivacyTip();
                    } else {
                        this.activity.finish();
                    }
                } else {
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                // Any parse or storage error shows one generic message. Rows already saved stay as
                // they are.
                this.activity.showToastMessage("设置失败，请稍候重试！");
            }
        } else {
            this.activity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
