/*
 * Shows a user profile screen whose layout and actions depend on the integer mode extra: the
 * signed-in user's own editable profile (0 and 3), another user with an add-friend button (1), or
 * a pending invitation with agree and refuse buttons (2). The static start methods pack mode,
 * user, invitation and flags into the Intent. initView hides every optional control, and initData
 * reads the extras back and reveals only the controls for that mode. The avatar, nickname, sex and
 * birthday controls edit values in place, and right_more sends them all through updateUserInfo.
 * Friend requests go out through addFriend and answers through dealFriendRequest; both show the
 * hint dialog before posting and update local LitePal rows and EventBus listeners on success.
 */
package com.talravia.jtchat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.AddFriendInfo;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Invitation;
import com.talravia.jtchat.bean.User;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import app.callback.ContactAddHandler;
import app.callback.NickEditListener;
import app.callback.ReportSubmitCallback;
import app.callback.UserAvatarHandler;
import module.chat.app.core.dialog.DatePickerDialog;
import module.chat.app.core.dialog.DateSetListener;
import com.talravia.jtchat.base.util.BitmapEncoder;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.chat.http.request.HttpRequest;
import app.core.image.GlideEngine;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 用户个人资料页
 */
public class UserDetailActivity extends BaseActivity {
    /**
     * Read from the "mode" extra in initData, defaulting to 0. Every visibility and click rule
     * below branches on it, so a value outside 0..3 shows only the base layout with no action
     * buttons.
     */
    public int mode; //0 我的信息设置  1 对方信息查看  2 处理好友请求  3 我的信息查看
    public Invitation invitation;

    /**
     * Profile being shown. In own-profile modes initData replaces it with
     * UserSession.getCurrentUser(), and when an invitation is present it is rebuilt from that
     * invitation.
     */
    public User user;
    /**
     * Bitmap of the last picked avatar; updateUserInfo sends it as Base64 JPEG, or an empty string
     * while it is still null.
     */
    public Bitmap avatarBitmap;

    /**
     * From the "isFriendVerify" extra. When true, the add-friend button opens a dialog for a
     * message and a remark; when false, the request is sent at once with a fixed message and an
     * empty remark.
     */
    public boolean friendVerify = false;

    /**
     * 重写返回键监听，未设置昵称时不允许返回
     */
    @Override
    public void onBackPressed() {
        // Only the own-profile modes 0 and 3 block leaving the screen, and only while the session
        // user has no nickname yet; modes 1 and 2 always go back.
        if ((mode == 0 || mode == 3) && TextUtils.isEmpty(UserSession.getCurrentUser().getNick_name())) {
            showToastText("请先设置您的昵称");
        } else {
            super.onBackPressed();
        }
    }

    @ViewInject(R.id.user_number) public TextView tvUserNumber;

    @ViewInject(R.id.user_head_avatar) public ImageView mAvatar;

    /**
     * 昵称textview
     */
    @ViewInject(R.id.user_nickname) public TextView tvNickName;
    public LinearLayout llNickname;

    public LinearLayout llUserHead;
    public LinearLayout llMine;
    public LinearLayout llVerifyContent;
    public TextView tvVerifyContent;
    @ViewInject(R.id.btn_next) public Button btn_next;
    public Button btnAddFriend;
    public TextView etNicknameNew;
    public Button btnAgree;
    public Button btnRefuse;

    /**
     * The index in this array is the sex value: the picker stores 0 for the first name and 1 for
     * the second, and initData shows the second name for any value other than 0.
     */
    public static String[] sexNames = new String[]{"男", "女"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @ViewInject(R.id.txt_sex) public TextView txt_sex;

    @ViewInject(R.id.txt_age) public TextView txt_age;

    @ViewInject(R.id.txt_address) public TextView txt_address;

    @ViewInject(R.id.txt_xz) public TextView txt_xz;

    @Override
    public void initView() {

        // The right toolbar button is hidden here, and initData makes it visible again only in
        // modes 0 and 3, where clicking it saves the profile.
        mRight.setVisibility(View.INVISIBLE);
        mRight.setImageResource(R.mipmap.icon_common_enter);

        mLeft.setVisibility(View.INVISIBLE);

        btnAddFriend = (Button) findViewById(R.id.bt_addfriend);
        btnAgree = (Button) findViewById(R.id.bt_agree);
        btnRefuse = (Button) findViewById(R.id.bt_refuse);
        llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        llUserHead = (LinearLayout) findViewById(R.id.ll_userhead);
        llVerifyContent = (LinearLayout) findViewById(R.id.ll_verifycontent);
        tvVerifyContent = (TextView) findViewById(R.id.tv_verifycontent);
        llMine = (LinearLayout) findViewById(R.id.ll_mine);
        etNicknameNew = (TextView) findViewById(R.id.et_nickname_new);
        //初始化
        mLeft.setVisibility(View.VISIBLE);
        // Starts every mode-specific control hidden, so initData has only to make visible the
        // controls its mode needs.
        btn_next.setVisibility(View.GONE);
        btnAddFriend.setVisibility(View.GONE);
        btnAgree.setVisibility(View.GONE);
        btnRefuse.setVisibility(View.GONE);
        llMine.setVisibility(View.GONE);
        llVerifyContent.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches forResult(1) in the ll_userhead branch of onClick, so only that
        // gallery pick is handled here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
            // The first item's path is used in this order: crop output, else compressed copy, else
            // the real path. With cropping and compression both enabled, the cropped file normally
            // wins.
            String realPath = obtainMultipleResult.get(0).getRealPath(); // 获取资源文件路径
            if (obtainMultipleResult.get(0).getCutPath() != null) {
                realPath = obtainMultipleResult.get(0).getCutPath();
            } else if (obtainMultipleResult.get(0).getCompressPath() != null) {
                realPath = obtainMultipleResult.get(0).getCompressPath(); // 开启压缩后的压缩路径赋值
            }
            // 显示图像
            Bitmap bitmap = BitmapFactory.decodeFile(realPath);
            // The decoded bitmap is kept for a later updateUserInfo call, in addition to the
            // immediate upload below.
            avatarBitmap = bitmap;
            ApiClient.loadImage(this, mAvatar, realPath);

            /**将头像上传到服务器**/
            try {
                // Shows the hint dialog before the multipart upload; closing it and applying the
                // result are left to UserAvatarHandler.
                showDialogHints();
                UserAvatarHandler handler = new UserAvatarHandler(this);
                File file = new File(realPath);
                // The token goes in the query string. The upload result reaches UserAvatarHandler
                // through ReportSubmitCallback.
                String url = "/User/SetMineAvatar?token=" + UserSession.getCurrentUser().getToken();
                HttpRequest request = new HttpRequest(url);
                // The picked file is sent as the multipart field "avatar" under its own file name.
                request.params.put("avatar", file, file.getName(), null);
                request.execute(new ReportSubmitCallback(this, handler));

            } catch (Exception ex) {
                System.out.println("设置头像信息：" + ex);
            }
        }
        // The superclass is called for every request code, including 1, after the avatar has been
        // handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ids in this annotation are raw resource constants. initData also attaches onClick
     * directly to ll_nickname, ll_userhead and bt_addfriend, so the switch below handles clicks
     * from both routes.
     */
    @OnClick({2131297295, 2131296640, 2131297278, 2131296938, 2131297277, 2131296397})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
            case R.id.user_head_avatar:
                // Both avatar views open the current user's avatar URL; in own-profile modes
                // iv_avatar is the view that initData bound to mAvatar.
                ApiClient.showImage(castSelf(), user.getAvatar());
                break;
            case R.id.right_more:

                updateUserInfo();

                break;
            case R.id.btn_next:

                // Continuing to the password screen requires a nickname, the same rule that
                // onBackPressed enforces.
                if (TextUtils.isEmpty(UserSession.getCurrentUser().getNick_name())) {
                    showToastText("请先设置您的昵称");
                } else {
                    startActivityAndFinish(PasswordSetActivity.class);
                }
                break;
            case R.id.bt_addfriend:
                // Verify mode: the dialog's content field is prefilled with the sender's nickname
                // and passed to addFriend as the verify text, and the remark field becomes the
                // friend nickname.
                if (friendVerify) {
                    InputDialog inputDialog = new InputDialog(this);
                    inputDialog.setText(R.id.tv_title, "申请添加朋友");
                    inputDialog.setText(R.id.tv_hint, "发送添加朋友申请");
                    inputDialog.setText(R.id.tv_content, new StringBuilder("我是").append(UserSession.getCurrentUser().getNick_name()).append("").toString());
                    // The request text is limited to 16 characters and the remark to 8. The remark
                    // is prefilled with the target's show name, so an untouched dialog sends that
                    // name.
                    InputFilter[] filters1 = {new InputFilter.LengthFilter(16)};//进行长度限制
                    inputDialog.<TextView>findView(R.id.tv_content).setFilters(filters1);
                    InputFilter[] filters = {new InputFilter.LengthFilter(8)};//进行长度限制
                    inputDialog.remarkInput.setFilters(filters);
                    inputDialog.remarkInput.setText(user.getShowName());
                    inputDialog.callback = new DialogCallback() {
                        @Override
                        public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                            // The dialog passes its content text as data; an empty request text is
                            // refused with a toast and nothing is posted.
                            String content = (String) data;
                            if (!TextUtils.isEmpty(content)) {
                                addFriend(user, content, inputDialog.remarkInput.getText().toString());
                            } else {
                                showToastText("添加好友请求内容为空");
                            }
                        }

                        @Override
                        public void onDialogEvent(ConfigurableDialogFragment dialog) {

                        }
                    };
                    inputDialog.setText(R.id.bt_sure, "发送");
                    inputDialog.setVisibility(R.id.ll_remark, View.VISIBLE);
                    inputDialog.setText(R.id.tv_remark_label, "设置备注");
                    inputDialog.showInActivity(castSelf());
                } else {
                    // Without verification the request goes out at once, with a message built from
                    // the sender's nickname and an empty remark.
                    addFriend(user, UserSession.getCurrentUser().getNick_name() + "\"请求加您为好友", "");
                }
                break;
            case R.id.ll_nickname:
                // Only the signed-in user may edit the nickname; clicks on anyone else's profile
                // are ignored. NickEditListener receives the dialog result.
                if (user.getId() != UserSession.getCurrentUser().getId()) {
                    return;
                }
                InputDialog nickDialog = new InputDialog(this);
                nickDialog.setText(R.id.tv_title, "修改昵称");
                nickDialog.setText(R.id.tv_hint, "设置你的昵称");
                nickDialog.setText(R.id.tv_content, tvNickName.getText().toString());
                nickDialog.callback = new NickEditListener(this);
                nickDialog.setText(R.id.bt_sure, "保存");
                nickDialog.setVisibility(R.id.ll_remark, View.GONE);
                nickDialog.showInActivity(this);
                break;
            case R.id.ll_userhead:
                // Same own-profile check as for the nickname; the gallery opens single-select with
                // a 1:1 crop, and its result returns to onActivityResult with code 1.
                if (user.getId() != UserSession.getCurrentUser().getId()) {
                    return;
                }
                // 进入相册
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .compress(true)//开启压缩
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                        .loadImageEngine(GlideEngine.getInstance())
                        .enableCrop(true)// 是否剪裁
                        .circleDimmedLayer(false)
                        .showCropGrid(true)// 是否显示裁剪矩形网格
                        .isWeChatStyle(true)// 是否WeChat样式
                        .withAspectRatio(1, 1)
                        .setPictureStyle(ApiClient.getPictureStyle(this))//动态自定义相册主题
                        .forResult(1);//结果回调onActivityResult标识码
                break;
            case R.id.txt_sex:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The choice updates both the label and the session user object at once. The label
                // is what updateUserInfo later reads: "女" is sent as "2" and anything else as "1".
                builder.setItems(sexNames,
                        (dialog, which) -> {
                            txt_sex.setText(sexNames[which]);
                            UserSession.getCurrentUser().setSex(which);
                            dialog.dismiss();
                        });

                builder.show();
                break;
            case R.id.txt_age:
                // The dialog opens at the date shown in txt_age when that text parses as
                // yyyy-MM-dd; otherwise the wheel positions are left unset.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this);
                if (!"".equals("请选择生日".toString())) {
                    //显示提示
                    datePickerDialog.tvHint.setText("请选择生日");
                    datePickerDialog.tvHint.setVisibility(View.VISIBLE);
                } else {
                    datePickerDialog.tvHint.setVisibility(View.GONE);
                }

                //初始化当前日期
                String tmpbirthday = txt_age.getText().toString();//如果设置了生日，则显示
                // An empty label skips the preset. If parsing fails, the inner catch leaves the
                // Calendar at the current date, so the wheels open on today.
                if (tmpbirthday != null && !tmpbirthday.equals("")) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            calendar.setTime(simpleDateFormat.parse(tmpbirthday));
                        } catch (Exception ex) {
                        }
                        // Wheel positions are offsets: the year counts from 1900, Calendar's month
                        // is already 0-based, and the day is 1-based, so 1990-05-17 gives
                        // positions 90, 4 and 16.
                        datePickerDialog.wheelYear.setInitPosition(calendar.get(Calendar.YEAR) - 1900);
                        datePickerDialog.wheelMonth.setInitPosition(calendar.get(Calendar.MONTH));
                        datePickerDialog.wheelDay.setInitPosition(calendar.get(Calendar.DATE) - 1);
                    } catch (Exception ex) {
                        System.out.println("设置开始时间出错：" + ex);
                    }
                }
                // 设置日期监听器
                datePickerDialog.onDateSetListener = new DateSetListener() {
                    @Override
                    public void onDateSet(Dialog dialog, int year, int month, int day) {

                        String y = String.valueOf(year);
                        String m = String.valueOf(month);
                        String d = String.valueOf(day);

                        // Month and day are zero-padded to two digits, so year 1995, month 3, day
                        // 7 becomes "1995-03-07". The value is only shown in txt_age until
                        // updateUserInfo sends it.
                        String str = y + "-" + (month < 10 ? "0" + m : m) + "-" +
                                (day < 10 ? "0" + d : d);

                        txt_age.setText(str);
                    }
                };
                // 显示
                datePickerDialog.showPicker();
                break;
        }
    }

    /**
     * 初始化
     */
    @Override
    public void initData() {

        // All extras have defaults except user and invitation, which stay null when the caller did
        // not set them, as in startMine.
        mode = getIntent().getIntExtra("mode", 0);
        friendVerify = getIntent().getBooleanExtra("isFriendVerify", false);
        boolean isFriend = getIntent().getBooleanExtra("isFriend", false);
        user = (User) getIntent().getSerializableExtra("user");
        invitation = (Invitation) getIntent().getSerializableExtra("invitation");

        // Own-profile branch: modes 0 and 3, or mode 1 opened on the signed-in user's own id. It
        // shows the llMine block and rebinds the three display fields to views inside it, so the
        // fill-in below writes into those views.
        if (mode == 3 || (mode == 1 && user.getId() == UserSession.getCurrentUser().getId()) || mode == 0) {
            if (mode == 0 || mode == 3) {
                // The own profile is saved to the server through right_more.
                mRight.setVisibility(View.VISIBLE);
                mLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserSession.getCurrentUser().getNick_name())) {
                            showToastText("昵称还未设置");
                        } else {
                            onBackPressed();
                        }
                    }
                });
            }
            if (mode == 0) {
                mTitle.setText("设置信息");
                btn_next.setVisibility(View.VISIBLE);
            } else {
                mTitle.setText("个人信息");
            }
            llMine.setVisibility(View.VISIBLE);
            llNickname.setOnClickListener(this::onClick);
            llUserHead.setOnClickListener(this::onClick);

            // The user passed in is replaced with the session user, so the fields below show the
            // session's current values.
            user = UserSession.getCurrentUser();
            tvUserNumber = (TextView) findViewById(R.id.tv_usernumber);
            tvNickName = (TextView) findViewById(R.id.tv_nickname);
            mAvatar = (ImageView) findViewById(R.id.iv_avatar);
        }

        // An invitation, as in mode 2, overrides any user set above; its user is what the fields
        // below show.
        if (invitation != null) {
            user = invitation.convertToUser();
        }

        // With neither a user extra nor an invitation, as in mode 2 when the extras are missing,
        // the profile fields keep their layout defaults.
        if (user != null) {
            ApiClient.loadImage(this, mAvatar, user.getAvatar());
            tvNickName.setText(user.getNick_name());
            txt_sex.setText(user.getSex() == 0 ? "男" : "女");
            // The account name is shown through MediaUtils.maskPhone rather than verbatim.
            tvUserNumber.setText(MediaUtils.maskPhone(user.getName()));
        }
        // Mode 1 also shows the add-friend button when the own-profile branch above matched.
        if (mode == 1) {
            mTitle.setText("添加朋友");
            btnAddFriend.setVisibility(View.VISIBLE);
            btnAddFriend.setOnClickListener(this::onClick);
        }
        // Mode 2 reads the invitation directly, so it must have been started through
        // startFromInvitation. etNicknameNew is prefilled with the requester's nickname and sent
        // back as nick_name when the request is answered.
        if (mode == 2) {
            mTitle.setText("好友详情");
            btnAgree.setVisibility(View.VISIBLE);
            btnRefuse.setVisibility(View.VISIBLE);
            etNicknameNew.setText(invitation.getUser_nick());
            llVerifyContent.setVisibility(View.VISIBLE);
            tvVerifyContent.setText(invitation.getVerify_content());

            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealFriendRequest(UserDetailActivity.this, "1", invitation, "同意");
                }
            });
            btnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealFriendRequest(UserDetailActivity.this, "0", invitation, "拒绝");
                }
            });
        }

    }

    /**
     * 显示隐私设置信息
     */
    public final void showPrivacyTip() {
        // The tip appears only when the session user has privacy mode open; otherwise nothing is
        // shown.
        if (!UserSession.getCurrentUser().getPrivacy_model_isopen()) {
            return;//忽略不提示
        }
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setText(R.id.tv_content, "当前处于隐私空间，新添加的好友不会出现在好友列表");
        messageDialog.setText(R.id.tv_title, "提示");
        messageDialog.setConfirmText("知道了");
        messageDialog.showInActivity(this);
    }

    public void updateUserInfo() {
        showDialogHints();
        // Sex is read from the label, not from the session user, so the value shown on screen is
        // what gets saved.
        String sex = txt_sex.getText().toString().equals("女") ? "2" : "1";

        // Without a newly picked avatar, LOGOIMGURL is sent as an empty string.
        String base64Avatar;
            if (avatarBitmap != null){
                base64Avatar = BitmapEncoder.toBase64Jpeg(avatarBitmap);
            }else{
                base64Avatar = "";
            }
        // 按固定字段顺序生成 JSON，字段值由 fastjson 负责转义
        JSONObject json = new JSONObject(true);
        // Besides the avatar, every field comes from the on-screen text views: nickname, birthday
        // and address. LIKES is always an empty array.
        json.put("ID", String.valueOf(UserSession.getCurrentUser().getId()));
        json.put("NAME", tvNickName.getText().toString());
        json.put("USERSEX", sex);
        json.put("BIRTHDAY", txt_age.getText().toString());
        json.put("LOGOIMGURL", base64Avatar);
        json.put("ADDRESS", txt_address.getText().toString());
        json.put("LIKES", new JSONArray());
        String data = json.toJSONString();

        Map<String, Object> map = new HashMap<>();
        map.put("action", "updateuser");
        map.put("data", data);

        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "updateuser");

        params.add("data", data);
        // The request is form-encoded with action=updateuser and the JSON string in the data
        // field.
        ApiClient.post("UserHandler.ashx", params.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // what == 1 with a non-null body means the request succeeded. Any other message, a
                // parse failure, or a missing "code" field (which throws and is caught) ends in
                // the network-error toast.
                if (msg.what == 1 && msg.obj != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                        String retcode = jsonObject.getString("code");
                        // Only code "1" counts as success; every branch closes the hint dialog
                        // before showing its toast.
                        if (retcode.equals("1")) {

                            // On success the hint dialog from showDialogHints is closed as well.
                            dismissAllDialogs();
                            showToastMessage("信息已更新！");

                        } else {
                            dismissAllDialogs();
                            showToastMessage("更新失败，请稍候重试！");
                        }

                    } catch (Exception ex) {
                        dismissAllDialogs();
                        showToastMessage("网络开小差了，请稍候重试！");
                    }
                } else {
                    dismissAllDialogs();
                    showToastMessage("网络开小差了，请稍候重试！");
                }
            }
        });
    }

    /**
     * 我的信息入口:mode=3
     *
     * @param context 上下文
     */
    public static void startMine(FragmentActivity context) {

        // Mode 3 with no user extra: initData fills the user from the session.
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("mode", 3);
        context.startActivity(intent);
    }

    /**
     * 处理好友请求入口:mode=2
     *
     * @param context 上下文
     * @param invite  invitation对象
     */
    public static void startFromInvitation(FragmentActivity context, Invitation invite) {

        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("invitation", invite);
        context.startActivity(intent);
    }

    /**
     * 根据用户(User)对象跳转
     *
     * @param context        上下文
     * @param user1          User对象，为空时使用当前登录用户
     * @param friendMode     页面模式
     * @param isFriend       是否为好友
     * @param isFriendVerify 添加好友时是否填写验证信息
     */
    public static void startWithUser(FragmentActivity context, User user1, int friendMode, boolean isFriend, boolean isFriendVerify) {

        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("mode", friendMode);
        intent.putExtra("isFriend", isFriend);
        intent.putExtra("isFriendVerify", isFriendVerify);
        // A null user is replaced with the session user, so initData always receives a user
        // through this entry.
        intent.putExtra("user", user1 == null ? UserSession.getCurrentUser() : user1);
        context.startActivity(intent);
    }

    /**
     * 同意或拒绝好友请求
     *
     * @param context 上下文
     * @param agree   1 同意  0 拒绝
     */
    public static void dealFriendRequest(UserDetailActivity context, String agree, Invitation invitation, String action) {
        context.showDialogHints();

        FormBody.Builder params = new FormBody.Builder();
        // The other side is the invitation's sender; is_agree is "1" or "0" and deal_remark
        // carries the button label.
        params.add("to_user_id", String.valueOf(invitation.getUser_id()));
        params.add("is_agree", agree);
        params.add("deal_remark", action);
        // nick_name is added only when the field is non-empty; ContactAddHandler receives the
        // invitation and the agree flag to act on the reply.
        if (!TextUtils.isEmpty(context.etNicknameNew.getText())) {
            params.add("nick_name", context.etNicknameNew.getText().toString());
        }

        // The post runs on the activity passed in, whose hint dialog was opened at the start of
        // this method.
        ApiClient.post("/FriendApi/DealWithFriendRequest", params.build(), new ContactAddHandler(context, invitation, agree));
    }

    /**
     * 添加好友操作
     *
     * @param user1  好友对象
     * @param verify 验证信息
     * @param remark 备注
     */
    public final void addFriend(User user1, String verify, String remark) {

        // The hint dialog opened here is closed first thing in the response handler, whatever the
        // outcome.
        showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        params.add("to_user_id", String.valueOf(user1.getId()));
        params.add("verify_content", verify);
        params.add("friend_nick", remark);

        ApiClient.post("/FriendApi/AddFriend", params.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissAllDialogs();
                if (msg.what == 1 && msg.obj != null) {

                    try {
                        AddFriendInfo invitation = ApiClient.fromJson(msg.obj.toString(), AddFriendInfo.class);
                        // Code 200 is success; any other code shows the server's msg, and the page
                        // stays open.
                        if (invitation.getCode() == 200) {

                            // When the server reports that the two users are already friends, a
                            // contact row is written right away; otherwise only the remark is
                            // stored, on any existing contact rows, until the other side accepts.
                            if (invitation.getData().isIs_friend()){
                                /**
                                 * 已是好友，保存到联系人
                                 */
                                Contact contact=new Contact();
                                contact.setIs_friend(true);
                                contact.setUser_id(user1.getId());
                                contact.setUser_name(user1.getName());
                                contact.setFriend_nick(remark);
                                contact.setUser_avatar(user1.getAvatar());
                                contact.setUser_sex(user1.getSex());
                                // saveOrUpdate matches on user_id, so adding again updates the
                                // single row instead of creating a duplicate.
                                contact.saveOrUpdate("user_id = ?", String.valueOf(user1.getId()));
                                EventBus.getDefault().post(new EventMessage(770));

                            }else{
                                /**
                                 * 添加好友申请备注信息
                                 */
                                ContentValues cv = new ContentValues();
                                cv.put("friend_nick", remark);
                                // updateAll only changes existing rows for this user_id and
                                // creates none.
                                LitePal.updateAll(Contact.class,cv, "user_id = ?", String.valueOf(user1.getId()));
                                showToastMessage("好友邀请已发送，等待对方验证！");
                            }
                            // This event is posted on every successful reply, whether the two
                            // users are already friends or not.
                            EventBus.getDefault().post(new EventMessage(2050));
                            //更新会话备注
                            Conversation conversation = LitePal.where("message_type = ? and target = ?",
                                    "2", "" + user1.getId()).findFirst(Conversation.class);
                            // A private conversation with this user is renamed to the remark and
                            // broadcast. In the non-verify path the remark is empty, so the name
                            // is set to "".
                            if (conversation != null) {
                                conversation.setName(remark);
                                conversation.save();
                                EventBus.getDefault().post(new EventMessage(1281, conversation));
                            }
                            //关闭页面
                            finish();
                        } else {
                            // Server-side refusals show the server's message; parse errors fall
                            // through to the catch below with a generic toast.
                            showToastMessage(invitation.getMsg());
                        }
                    } catch (Exception e) {
                        showToastMessage("设置失败，请稍候重试！");
                    }
                } else {
                    showToastMessage("网络开小差了，请稍候重试！");
                }
            }
        });

    }

}
