/*
 * Fills the friend detail screen from the server's detail reply and caches the contact locally. A
 * reply with what 1, a payload and code 200 is parsed into FriendDetail. If the reply carries a
 * user, friend status decides which actions show, texts and switches are set from the user and
 * relation fields, and the activity's contact is rebuilt and saved by user_id. Afterwards dialogs
 * close, and if the activity still has no contact the screen reports a load failure and finishes.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.bean.FriendDetail;
import com.talravia.jtchat.bean.User;

import common.util.ApiClient;

import com.talravia.jtchat.base.util.MediaUtils;

public class FriendDetailHandler extends Handler {

    public final FriendDetailActivity activity;

    public FriendDetailHandler(FriendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1 && message.obj != null) {
            try {
                FriendDetail friendDetail = ApiClient.fromJson(message.obj.toString(), FriendDetail.class);
                if (friendDetail.getCode() == 200) {
                    User user = friendDetail.getData().getData();
                    if (user != null) {
                        // Friends get the clickable nickname and the clear, send and delete
                        // actions. For non-friends those are hidden, the friend settings block is
                        // gone and only the add button shows.
                        if (friendDetail.getData().isIs_friend()) {
                            this.activity.mNickName.setClickable(true);
                            this.activity.mAddFriend.setVisibility(View.GONE);
                            this.activity.mClearMsg.setVisibility(View.VISIBLE);
                            this.activity.mSendMsg.setVisibility(View.VISIBLE);
                            this.activity.mDel.setVisibility(View.VISIBLE);
                        } else {
                            this.activity.llFriendSet.setVisibility(View.GONE);
                            this.activity.mNickName.setClickable(false);
                            this.activity.mAddFriend.setVisibility(View.VISIBLE);
                            this.activity.mClearMsg.setVisibility(View.GONE);
                            this.activity.mSendMsg.setVisibility(View.GONE);
                            this.activity.mDel.setVisibility(View.GONE);
                        }
                        this.activity.mName.setText(user.getNick_name());
                        this.activity.mSbDelOther.setChecked(user.getIs_del());
                        // The account name is shown through MediaUtils.maskPhone rather than in
                        // full.
                        this.activity.mCode.setText(MediaUtils.maskPhone(user.getName()));
                        // A null or empty friend_nick falls back to the user's own nickname.
                        this.activity.mNick.setText(
                                friendDetail.getData().getFriend_nick() == null
                                        || friendDetail.getData().getFriend_nick().equals("")
                                ? user.getNick_name()
                                : friendDetail.getData().getFriend_nick()
                        );
                        // Each flag arrives as an int, and only the value 1 turns a switch on; 0
                        // or any other value leaves it off.
                        this.activity.mDelReadMsg.setChecked(user.getIsreaddel() == 1 ? true : false);
                        this.activity.mScreenshots.setChecked(user.getIsenablescreen() == 1 ? true : false);
                        this.activity.mFilemsgForward.setChecked(user.getIsfilemsgforward() == 1 ? true : false);
                        this.activity.mExitDelMsg.setChecked(user.getIsexitdelmsg() == 1 ? true : false);
                        this.activity.mGestureUnlock.setChecked(user.getIsopensspwd() == 1 ? true : false);
                        this.activity.mFinger.setChecked(user.getIszwsb() == 1 ? true : false);
                        // Topmsg and msgnotdisturb are read from the relation data rather than
                        // from the user object.
                        this.activity.mMsgTop.setChecked(
                                friendDetail.getData().getTopmsg() == 1 ? true : false
                        );
                        this.activity.mMsgNotDisturb.setChecked(
                                friendDetail.getData().getMsgnotdisturb() == 1 ? true : false
                        );
                        ApiClient.loadImage(this.activity, this.activity.mAvatar, user.getAvatar());
                        this.activity.applyPrivacyMode();
                        // The activity's contact is replaced with the server's copy and overlaid
                        // with the relation fields from the reply. It is then saved over any local
                        // row with the same user_id.
                        this.activity.contact = user.getContact();
                        this.activity.contact.setIs_friend(friendDetail.getData().isIs_friend());
                        this.activity.contact.setFriend_nick(friendDetail.getData().getFriend_nick());
                        this.activity.contact.setTopmsg(friendDetail.getData().getTopmsg());
                        this.activity.contact.setMsgnotdisturb(friendDetail.getData().getMsgnotdisturb());
                        this.activity.contact.setNoscreenshots(friendDetail.getData().getNoscreenshots());
                        this.activity.contact.saveOrUpdate("user_id = ?", String.valueOf(user.getId()));
                    }
                }
            } catch (Exception e) {
                // Parse or field errors are only logged. Control still reaches the check below,
                // which closes the screen if no contact was set.
                e.printStackTrace();
            }
        }
        this.activity.dismissAllDialogs();
        // contact stays null when nothing above set it, for example after a non-200 code, a
        // missing user or a network failure. In that case the screen is closed.
        if (this.activity.contact == null) {
            this.activity.showToastMessage("加载用户信息失败！");
            this.activity.finish();
        }
    }
}
