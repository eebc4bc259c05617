/*
 * Shows one contact's profile and lets the user act on it: send a message, add or delete the
 * friend, set a remark name, clear the chat history, and toggle per-friend switches. initData
 * finds the contact from the launch intent or the local LitePal table, fills the views, and picks
 * which actions appear; applyPrivacyMode may then hide more of them. Most switches go through
 * saveFriendSettings, which posts every switch state at once and, on a 200 reply, stores them
 * locally, or else flips the tapped switch back. Two switches instead call setFriendListSetting
 * from change listeners. Replies to the other requests go to separate handler classes.
 */
package com.talravia.jtchat.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;

import app.callback.DeleteFriendHandler;
import app.callback.FriendDetailHandler;
import app.callback.FriendNickHandler;
import app.callback.FriendRequestHandler;
import app.callback.SwitchSettingHandler;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.view.misc.utils.ActivityUtils;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import okhttp3.FormBody;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

public final class FriendDetailActivity extends BaseActivity {
    /**
     * Each view field below is filled from the view with the id in its annotation; the code here
     * reads them only after getLayoutId's layout is in use.
     */
    @ViewInject(R.id.iv_avatar)
    public ImageView mAvatar;
    @ViewInject(R.id.rl_nickname)
    public View mNickName;
    @ViewInject(R.id.ll_clear_all_msg)
    public View mClearMsg;
    @ViewInject(R.id.btn_addfriend)
    public View mAddFriend;

    @ViewInject(R.id.btn_send)
    public View mSendMsg;
    @ViewInject(R.id.btn_del)
    public View mDel;
    @ViewInject(R.id.ll_friend_set)
    public LinearLayout llFriendSet;

    @ViewInject(R.id.txt_username)
    public TextView mName;
    @ViewInject(R.id.user_usercode)
    public TextView mCode;
    @ViewInject(R.id.user_nickname)
    public TextView mNick;
    @ViewInject(R.id.sb_finger)
    public SwitchButton mFinger;
    @ViewInject(R.id.sb_gestureUnlock)
    public SwitchButton mGestureUnlock;
    /**
     * Its change listener, set in initData, sends setting type 11 through setFriendListSetting
     * instead of saveFriendSettings.
     */
    @ViewInject(R.id.sb_delother)
    public SwitchButton mSbDelOther;
    /**
     * Its change listener sends setting type 3 through setFriendListSetting, but
     * saveFriendSettings still reads its state into every request.
     */
    @ViewInject(R.id.sb_del)
    public SwitchButton mDelReadMsg;
    @ViewInject(R.id.sb_screenshots)
    public SwitchButton mScreenshots;
    @ViewInject(R.id.sb_exitdelmsg)
    public SwitchButton mExitDelMsg;
    @ViewInject(R.id.sb_filemsgforward)
    public SwitchButton mFilemsgForward;
    //置顶聊天
    @ViewInject(R.id.sb_msgtop)
    public SwitchButton mMsgTop;
    //消息免打扰
    @ViewInject(R.id.sb_msgnotdisturb)
    public SwitchButton mMsgNotDisturb;

    /**
     * Zero means no id was given; initData replaces it with the contact's own id once a contact is
     * found.
     */
    public long userId = 0;
    /**
     * Stays null until initData finds a contact in the intent or the local table; the click
     * actions and the settings requests read from it.
     */
    public Contact contact = null;


    /**
     * Opens the page by id only, so initData must look the contact up locally or ask the server.
     */
    public static void launchById(Context context, long userId) {
        Intent i = new Intent(context, FriendDetailActivity.class);
        i.putExtra("userId", userId);
        context.startActivity(i);
    }

    /**
     * Passes the whole serialized contact, so initData can fill the page without a lookup.
     */
    public static void launch(Context context, Contact contact) {
        Intent i = new Intent(context, FriendDetailActivity.class);
        i.putExtra("Contact", contact);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend_detail;
    }

    /**
     * Created on the first guide opening and reused by later ones.
     */
    public Random random;

    /**
     * Opens the help page for one feature in WebActivity, with the number as the page's suffix;
     * for example, 3 opens the page named Features_3.html.
     */
    public final void openFeatureGuide(int ty_user_id) {
        Intent outIntent = new Intent(castSelf(), WebActivity.class)
                .putExtra("title", "应用指南");
        StringBuilder stringBuilder = new StringBuilder().append("http://guide.example:9011/help/Features_").append(ty_user_id).append(".html?ran=");
        if (random == null) {
            random = new Random();
        }
        // random three-digit value appended to the page URL
        startActivity(outIntent.putExtra("url", stringBuilder.append(random.nextInt(899) + 100).toString()));
    }

    @Override
    public void initView() {
        // mTitle and mRight are inherited from BaseActivity; the right-hand button is hidden, but
        // it still takes up its space.
        mTitle.setText("好友信息");
        mRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled gesture-lock screen returns here, so the switch that onClick turned off
        // stays off.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a gesture-lock result that reports a set password gets through; the switch is
        // checked and sspwd is stored on contact before saving, because saveFriendSettings reads
        // both.
        if ((requestCode == 11 || requestCode == 10) && data.getIntExtra("PASSWORD_SET_RESULT", 0) != 0) {
            String sspwd = data.getStringExtra("SSPWD");
            contact.setSspwd(sspwd);
            mGestureUnlock.setChecked(true);
            saveFriendSettings(mGestureUnlock);
        }
    }

    @OnClick(
            {R.id.sb_msgtop, R.id.sb_msgnotdisturb, R.id.sb_finger, R.id.sb_gestureUnlock, R.id.btn_addfriend, R.id.rl_nickname, R.id.btn_send, R.id.iv_avatar, R.id.ll_clear_all_msg, R.id.ll_report, R.id.ll_local_readdel, R.id.ll_remote_readdel, R.id.ll_no_shot, R.id.ll_no_file_forward,
                    R.id.sb_screenshots, R.id.sb_exitdelmsg, R.id.sb_filemsgforward, R.id.btn_del})
    public void onClick(View v) {
        // The four ll_*_readdel, no_shot and no_file_forward rows open guide pages 3 to 6;
        // however, initData hides the two readdel rows.
        switch (v.getId()) {
            case R.id.ll_local_readdel:
                openFeatureGuide(3);
                break;
            case R.id.ll_remote_readdel:
                openFeatureGuide(4);
                break;
            case R.id.ll_no_shot:
                openFeatureGuide(5);
                break;
            case R.id.ll_no_file_forward:
                openFeatureGuide(6);
                break;
            case R.id.btn_send:
                // chatType 2 matches the type 2 used when clearing messages and the message_type =
                // 2 used in the conversation lookup. Finishing here drops this page from the back
                // stack.
                startActivity(new Intent(this, ChatActivity.class).putExtra("Contact", contact).putExtra("chatType", 2));
                finish();

                break;
            case R.id.iv_avatar:
                // Opens the full avatar image, read from contact, which must not be null here.
                ApiClient.showImage(castSelf(), contact.getUser_avatar());
                break;
            case R.id.ll_report:
                startActivityByClass(ReportActivity.class);
                break;
            case R.id.btn_del:
                MessageDialog deleteDialog = new MessageDialog(this);
                deleteDialog.setText(R.id.tv_title, "系统提示");
                // The prompt names the friend by the remark name, not the user name.
                deleteDialog.setText(R.id.tv_content, new StringBuilder().append("您确定要将【").append(contact.getFriend_nick()).append("】从好友列表中删除吗？").toString());
                deleteDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment mDialog) {
                    }

                    @Override
                    public void onDialogData(ConfigurableDialogFragment mDialog, Object mData) {
                        // Any data from the confirm dialog starts the delete; the dialog's content
                        // is not used.
                        deleteFriend(FriendDetailActivity.this);
                    }
                };

                deleteDialog.show(getSupportFragmentManager());
                break;
            case R.id.btn_addfriend:
                InputDialog dialog = new InputDialog(this);
                dialog.setText(R.id.tv_title, "申请添加朋友");
                dialog.setText(R.id.tv_hint, "发送添加朋友申请");
                // The request text starts as the current user's greeting with their nick name;
                // setMaxLength(16) limits this field.
                dialog.setText(R.id.tv_content, new StringBuilder().append("我是").append(UserSession.getCurrentUser().getNick_name()).append("").toString());
                dialog.setVisibility(R.id.ll_remark, View.VISIBLE);
                dialog.setMaxLength(16);

                dialog.setText(R.id.tv_remark_label, "设置备注");
                // The remark is capped at 8 characters and starts as the contact's user name.
                dialog.remarkInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                dialog.remarkInput.setText(contact.getUser_name());
                dialog.callback = new DialogCallback() {

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment mDialog) {
                    }

                    @Override
                    public void onDialogData(ConfigurableDialogFragment mDialog,
                                             Object mData) {
                        String verify = (String) mData;
                        // An empty request text gives a toast and sends nothing.
                        if (!TextUtils.isEmpty(verify)) {
                            addFriend(FriendDetailActivity.this, verify, dialog.remarkInput.getText().toString());
                        } else {
                            showToastText("添加好友请求内容为空");
                        }
                    }
                };
                dialog.setText(R.id.bt_sure, "发送");
                dialog.showInActivity(castSelf());
                break;
            case R.id.rl_nickname:
                final InputDialog nickDialog = new InputDialog(this);
                nickDialog.setText(R.id.tv_title, "设置备注");
                nickDialog.setText(R.id.tv_hint, "备注名");
                // The dialog starts with the current remark, and the save button compares against
                // this same text.
                nickDialog.setText(R.id.tv_content, mNick.getText().toString());
                nickDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment mDialog) {
                    }

                    @Override
                    public void onDialogData(ConfigurableDialogFragment mDialog, Object mData) {
                        String friendNick = (String) mData;
                        // An unchanged remark sends no request. For example, if "Tom" is saved
                        // again, nothing is posted.
                        if (!mNick.getText().toString().equals(friendNick)) {
                            showDialogHints();

                            FriendNickHandler handler = new FriendNickHandler(FriendDetailActivity.this, friendNick);
                            FormBody.Builder params = new FormBody.Builder();
                            params.add("to_user_id", String.valueOf(userId));
                            params.add("nick_name", friendNick);
                            // The request uses the userId field, which initData sets from the
                            // contact when there is one; FriendNickHandler gets the new name so
                            // the reply can use it.
                            ApiClient.post("/FriendApi/SetFriendNickName", params.build(), handler);

                        }
                    }
                };
                nickDialog.setText(R.id.bt_sure, "保存");
                nickDialog.setMaxLength(8);
                nickDialog.showInActivity(this);
                break;
            case R.id.ll_clear_all_msg:
                MessageDialog msgDialog = new MessageDialog(this);
                msgDialog.setText(R.id.tv_title, "系统提示");
                msgDialog.setText(R.id.tv_content, "您确定要清空聊天记录吗？");
                msgDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment mDialog) {
                    }

                    @Override
                    public void onDialogData(ConfigurableDialogFragment mDialog, Object mData) {
                        // Clears the local messages of the type 2 chat with this user; no request
                        // is sent to the server.
                        ChatHelper.getInstance().clearMessages(2, userId);
                        showToastMessage("已清除");
                    }
                };
                msgDialog.show(getSupportFragmentManager());
                break;
            case R.id.sb_finger:
                // A switch that is now unchecked is saved directly. Otherwise the device is checked
                // for fingerprint support first, and unsupported devices get a toast instead of a
                // request, with the switch turned back off.
                if (!mFinger.isChecked()) {
                    saveFriendSettings(v);
                } else if (ActivityUtils.isFingerprintSupported(this)) {
                    saveFriendSettings(v);
                } else {
                    mFinger.setChecked(false);
                    showToastMessage("本手机不支持指纹解锁功能！");
                }
                break;
            case R.id.sb_gestureUnlock:
                // Turning it off saves right away. Turning it on first needs a password from
                // GestureLockSetActivity, so the switch goes back off until onActivityResult sees
                // request code 11 succeed.
                if (!mGestureUnlock.isChecked()) {
                    saveFriendSettings(v);
                } else {
                    mGestureUnlock.setChecked(false);
                    startActivityForResult(new Intent(this, GestureLockSetActivity.class), 11);
                }
                break;
            case R.id.sb_msgtop:
            case R.id.sb_msgnotdisturb:
            case R.id.sb_exitdelmsg:
            case R.id.sb_screenshots:
            case R.id.sb_filemsgforward:
                // These switches are saved with no checks, and saveFriendSettings undoes the tap
                // if the save fails.
                saveFriendSettings(v);
                break;
        }
    }

    @Override
    public void initData() {
        // Either extra may be missing; at least one of them must be present, or the page finishes.
        contact = (Contact) getIntent().getSerializableExtra("Contact");

        userId = getIntent().getLongExtra("userId", 0);
        if (userId == 0 && contact == null) {
            finish();
        } else {
            // Without a serialized contact, the local LitePal row for the id is tried before
            // asking the server.
            if (contact == null) {
                Contact mContact = LitePal.where("user_id = ?", String.valueOf(userId)).findFirst(Contact.class);
                if (mContact != null) {
                    contact = mContact;
                }
            }

            if (contact != null) {
                // Keeps userId in step with the contact, so both sources give the same id to later
                // requests.
                userId = contact.getUser_id();
                // Friends get the remark name, clear-history, send and delete actions; everyone
                // else sees only add-friend, with the settings block hidden.
                if (contact.isIs_friend()) {
                    mNickName.setClickable(true);
                    mAddFriend.setVisibility(View.GONE);
                    mClearMsg.setVisibility(View.VISIBLE);
                    mSendMsg.setVisibility(View.VISIBLE);
                    mDel.setVisibility(View.VISIBLE);
                } else {
                    llFriendSet.setVisibility(View.GONE);
                    mNickName.setClickable(false);
                    mAddFriend.setVisibility(View.VISIBLE);
                    mClearMsg.setVisibility(View.GONE);
                    mSendMsg.setVisibility(View.GONE);
                    mDel.setVisibility(View.GONE);
                }
                // Runs after the friend and non-friend choice, so privacy mode can hide actions
                // that were just shown.
                applyPrivacyMode();
                mName.setText(contact.getUser_name());
                // The mobile number is shown masked by MediaUtils.maskPhone, not in full.
                mCode.setText(MediaUtils.maskPhone(contact.getUser_mobile()));
                mNick.setText(contact.getFriend_nick());
                // These checks come before the listeners below are set, so filling in the page
                // does not post setting requests.
                mSbDelOther.setChecked(contact.getIs_del());
                mDelReadMsg.setChecked(contact.getIsreaddel());
                mScreenshots.setChecked(contact.getIsenablescreen() == 1);
                mFilemsgForward.setChecked(contact.getIsfilemsgforward() == 1);
                mExitDelMsg.setChecked(contact.getIsexitdelmsg() == 1);
                mGestureUnlock.setChecked(contact.getIsopensspwd() == 1);
                mFinger.setChecked(contact.getIszwsb() == 1);
                mMsgTop.setChecked(contact.getTopmsg() == 1);
                mMsgNotDisturb.setChecked(contact.getMsgnotdisturb() == 1);
                ApiClient.loadImage(this, mAvatar, contact.getUser_avatar());
            } else if (userId <= 0) {
                finish();
            } else {
                // Only a positive id with no local contact gets here; FriendDetailHandler gets the
                // reply from GetFriendIndex.
                showDialogHints();

                TreeMap<String, String> params = new TreeMap<>();
                params.put("id", String.valueOf(userId));
                FriendDetailHandler handler = new FriendDetailHandler(FriendDetailActivity.this);
                ApiClient.get("/FriendApi/GetFriendIndex", params, handler);
            }
        }

        // These rows are hidden for everyone, which leaves guide pages 3 and 4 with no visible
        // row.
        findViewById(R.id.ll_local_readdel).setVisibility(View.GONE);
        findViewById(R.id.ll_remote_readdel).setVisibility(View.GONE);
        mSbDelOther.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Every change of this switch, including a flip made in code, sends type 11 with
                // the new state.
                setFriendListSetting(FriendDetailActivity.this, 11, isChecked, mSbDelOther);
            }
        });
        mDelReadMsg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                setFriendListSetting(FriendDetailActivity.this, 3, isChecked, mDelReadMsg);
            }
        });
    }

    public final void applyPrivacyMode() {
        // Reads the local row again by userId instead of using contact, so a contact that came
        // only through the intent counts as missing if it has no stored row.
        Contact mContact = LitePal.where(" user_id = ?", userId + "").findFirst(Contact.class);
        boolean i = UserSession.getCurrentUser().getPrivacy_model_isopen();
        // With privacy mode on, everything is hidden unless the stored row is a friend with the
        // hide flag set. For example, a stored non-friend loses settings, send, delete and
        // add-friend, so no action is left.
        if (i) {
            if (mContact == null || !mContact.isIs_friend() || !mContact.getIs_hide()) {
                llFriendSet.setVisibility(View.GONE);
                mSendMsg.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                mAddFriend.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Static, and called with the activity from the confirm dialog's callback.
     */
    public static void deleteFriend(FriendDetailActivity activity) {
        activity.showDialogHints();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String rawValue1 = String.valueOf(activity.userId);

        keys.add("to_user_id");
        values.add(rawValue1);
        // The form has one field, to_user_id, built from the parallel key and value lists.
        FormBody params = new FormBody(keys, values);
        ApiClient.post("/FriendApi/Delete", params, new DeleteFriendHandler(activity));
    }

    public static void addFriend(FriendDetailActivity activity, String verify, String friendNick) {
        activity.showDialogHints();

        FriendRequestHandler handler = new FriendRequestHandler(activity, friendNick);
        FormBody.Builder params = new FormBody.Builder();
        // Uses contact's id and not userId; initData keeps the two equal whenever contact is set.
        params.add("to_user_id", String.valueOf(activity.contact.getUser_id()));
        params.add("verify_content", verify);
        params.add("friend_nick", friendNick);

        ApiClient.post("/FriendApi/AddFriend", params.build(), handler);
    }

    /**
     * Sends one switch through the list-setting call: key is the setting type, and the value is 1
     * or 0.
     */
    public static void setFriendListSetting(FriendDetailActivity activity, int key, boolean isChecked, SwitchButton buttonView) {
        activity.showDialogHints();

        FormBody.Builder params = new FormBody.Builder();
        params.add("type", "" + key);
        params.add("val", isChecked ? "1" : "0");
        // The user list is written as a bracketed id, for example [42] for user 42, and needs
        // contact to be non-null.
        params.add("list_user", "[" + activity.contact.getUser_id() + "]");

        // SwitchSettingHandler gets the switch, its new state and the key, so it can act on the
        // switch once the reply arrives.
        SwitchSettingHandler handler = new SwitchSettingHandler(activity, buttonView, isChecked, key);
        ApiClient.post("/FriendApi/SetFriendListSetting", params.build(), handler);
    }


    /**
     * v is the tapped switch, or mGestureUnlock when called from onActivityResult; it decides
     * which conversation fields to update and which switch to undo.
     */
    public final void saveFriendSettings(View v) {
        showDialogHints();
        // Every call sends the full set of switch states plus the stored sspwd, not only the one
        // that changed.
        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("isreaddel", mDelReadMsg.isChecked() ? "1" : "0");
        requestParams.add("isenablescreen", mScreenshots.isChecked() ? "1" : "0");
        requestParams.add("isexitdelmsg", mExitDelMsg.isChecked() ? "1" : "0");
        requestParams.add("iszwsb", mFinger.isChecked() ? "1" : "0");
        requestParams.add("isopensspwd", mGestureUnlock.isChecked() ? "1" : "0");
        requestParams.add("isfilemsgforward", mFilemsgForward.isChecked() ? "1" : "0");

        requestParams.add("sspwd", contact.getSspwd());
        requestParams.add("topmsg", mMsgTop.isChecked() ? "1" : "0");
        requestParams.add("msgnotdisturb", mMsgNotDisturb.isChecked() ? "1" : "0");
        // The target goes in the same bracketed one-id form used by setFriendListSetting.
        requestParams.add("list_user", "[" + userId + "]");
        ApiClient.post("/FriendApi/SetFriendSetting", requestParams.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean success = false;
                dismissAllDialogs();
                // Only what == 1 with a body counts as a reply; anything else gets the network
                // toast, and the switch is undone.
                if (msg.what != 1 || msg.obj == null) {
                    showToastMessage("网络开小差了，请稍候重试！");
                } else {
                    try {
                        JSONObject object = JSON.parseObject(msg.obj.toString());
                        // Any code other than 200 shows the server's msg text; a body that fails
                        // to parse is caught below. In both cases success stays false, so the
                        // switch is undone.
                        if (object.getIntValue("code") == 200) {
                            success = true;
                            ContentValues cv = new ContentValues();
                            cv.put("isreaddel", mDelReadMsg.isChecked() ? "1" : "0");
                            cv.put("isenablescreen", mScreenshots.isChecked() ? "1" : "0");
                            cv.put("isexitdelmsg", mExitDelMsg.isChecked() ? "1" : "0");
                            cv.put("iszwsb", mFinger.isChecked() ? "1" : "0");
                            cv.put("isopensspwd", mGestureUnlock.isChecked() ? "1" : "0");
                            cv.put("isfilemsgforward", mFilemsgForward.isChecked() ? "1" : "0");
                            cv.put("sspwd", contact.getSspwd());
                            cv.put("topmsg", mMsgTop.isChecked() ? "1" : "0");
                            cv.put("msgnotdisturb", mMsgNotDisturb.isChecked() ? "1" : "0");
                            // Updates the local Contact row for this user with 1 and 0 strings,
                            // which match what was just sent.
                            LitePal.updateAll(Contact.class, cv, "user_id = ?", contact.getUser_id() + "");
                            // The page's contact keeps what was saved, since the type 11 and
                            // read-burn switches save it whole.
                            contact.setIsreaddel(mDelReadMsg.isChecked());
                            contact.setIsenablescreen(mScreenshots.isChecked() ? 1 : 0);
                            contact.setIsexitdelmsg(mExitDelMsg.isChecked() ? 1 : 0);
                            contact.setIszwsb(mFinger.isChecked() ? 1 : 0);
                            contact.setIsopensspwd(mGestureUnlock.isChecked() ? 1 : 0);
                            contact.setIsfilemsgforward(mFilemsgForward.isChecked() ? 1 : 0);
                            contact.setTopmsg(mMsgTop.isChecked() ? 1 : 0);
                            contact.setMsgnotdisturb(mMsgNotDisturb.isChecked() ? 1 : 0);
                            //修改会话表中的置顶、阅后退出删除和免打扰字段
                            if(v.getId() == R.id.sb_msgtop || v.getId() == R.id.sb_exitdelmsg || v.getId() == R.id.sb_msgnotdisturb) {
                                // Looks up the type 2 conversation with this user; if there is
                                // none, no conversation event is posted.
                                Conversation conversation = LitePal.where("target = ? and message_type = 2", userId + "")
                                        .findFirst(Conversation.class);
                                if (conversation != null) {
                                    conversation.setExitDelMsg(mExitDelMsg.isChecked());
                                    conversation.setMsgTop(mMsgTop.isChecked());
                                    conversation.setMsgNotDisturb(mMsgNotDisturb.isChecked());
                                    conversation.save();
                                    // Event 1283 carries the saved conversation. Event 1280 below
                                    // is posted after every successful save, with or without a
                                    // conversation.
                                    EventBus.getDefault().post(new EventMessage(1283, conversation));
                                }
                            }
                            EventBus.getDefault().post(new EventMessage(1280));
                        } else {
                            showToastMessage(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        showToastMessage("设置失败，请稍候重试！");
                    }
                }
                // undo the switch change when the setting was not saved
                if (!success) {
                    switch (v.getId()) {
                        case R.id.sb_gestureUnlock:
                            // Each case flips the switch back from its current state. For example,
                            // if msgtop was tapped on and the save fails, it is set to off.
                            mGestureUnlock.setChecked(!mGestureUnlock.isChecked());
                            break;
                        case R.id.sb_exitdelmsg:
                            mExitDelMsg.setChecked(!mExitDelMsg.isChecked());
                            break;
                        case R.id.sb_screenshots:
                            mScreenshots.setChecked(!mScreenshots.isChecked());
                            break;
                        case R.id.sb_finger:
                            mFinger.setChecked(!mFinger.isChecked());
                            break;
                        case R.id.sb_filemsgforward:
                            mFilemsgForward.setChecked(!mFilemsgForward.isChecked());
                            break;
                        case R.id.sb_del:
                            mDelReadMsg.setChecked(!mDelReadMsg.isChecked());
                            break;
                        case R.id.sb_msgtop:
                            mMsgTop.setChecked(!mMsgTop.isChecked());
                            break;
                        case R.id.sb_msgnotdisturb:
                            mMsgNotDisturb.setChecked(!mMsgNotDisturb.isChecked());
                            break;
                    }
                }
            }
        });
    }
}
