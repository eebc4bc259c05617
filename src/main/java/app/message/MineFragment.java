/*
 * Profile tab of the main screen: it shows the current user's nickname, masked account and avatar,
 * and routes each row tap to a settings, web, share or privacy action. loadData refreshes the user
 * views from the session and hides four rows while privacy mode is on; a sticky event with code
 * 771 makes it run again. The privacy-space row may ask for a six-digit password, keep a running
 * failure count, and either send a request handled by PrivacyModeCallback or, after three
 * failures, offer a forced logout. The version check hands its reply to VersionCheckHandler, and
 * sharing copies a bundled image to public storage before opening a share chooser.
 */
package app.message;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.BatchSettingActivity;
import com.talravia.jtchat.activity.FeedBackActivity;
import com.talravia.jtchat.activity.HideSpaceActivity;
import com.talravia.jtchat.activity.HideTipActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SecuritySettingActivity;
import com.talravia.jtchat.activity.SettingActivity;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.activity.UserQrCodeActivity;
import com.talravia.jtchat.activity.WebActivity;
import com.talravia.jtchat.bean.EventMessage;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;
import app.util.AppUtils;
import app.view.misc.InputPasswordDialog;
import app.dialog.MessageDialog;

import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;

import okhttp3.FormBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述 : 我的模块
 */
public final class MineFragment
        extends BaseFragment<MainActivity> {

    /**
     * Toolbar views filled in by injection; initView retitles this bar, hides the back arrow and
     * hides the right button even though it also sets that button's icon.
     */
    @ViewInject(R.id.left_back)
    public ImageView mLeft;
    @ViewInject(R.id.tv_title)
    public TextView mTitle;
    @ViewInject(R.id.right_more)
    public ImageView mRight;

    /**
     * Avatar, nickname and masked account views, all rewritten on every loadData call from the
     * current session user.
     */
    @ViewInject(R.id.imgview_logo)
    public ImageView imgview_logo;

    @ViewInject(R.id.txt_username)
    public TextView txt_username;

    @ViewInject(R.id.txt_usercode)
    public TextView txt_usercode;

    /**
     * These four rows are looked up by hand in initView rather than injected, and loadData needs
     * them assigned before it can toggle their visibility.
     */
    public LinearLayout qrCodeLayout;
    public LinearLayout feedbackLayout;
    public LinearLayout settingLayout;
    public LinearLayout aboutLayout;

    /**
     * Count of wrong privacy-password entries; it only ever increases, and three failures replace
     * the password dialog with a logout prompt.
     */
    public int passwordAttempts = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        mTitle.setText("我的");
        mLeft.setVisibility(View.INVISIBLE);
        mRight.setVisibility(View.GONE);
        mRight.setImageResource(R.mipmap.ic_nav_set_black);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_qrcode);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        // The help row is always hidden here, although onClick still has a branch for its id.
        findViewById(R.id.ll_help).setVisibility(View.GONE);
        // Registered here, once the views are found, and unregistered only in onDestroy, so sticky
        // events posted while the fragment lives are delivered even when its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
    }

    /**
     * 刷新用户相关视图
     */
    @Override
    public void loadData() {
        txt_username.setText(UserSession.getCurrentUser().getNick_name());
        // The account name is shown through maskPhone instead of in full.
        txt_usercode.setText(MediaUtils.maskPhone(UserSession.getCurrentUser().getName()));
        ApiClient.loadImage(getContext(), imgview_logo, UserSession.getCurrentUser().getAvatar());
        // Privacy mode on hides the QR code, feedback, settings and about rows; off shows them.
        // Each branch sets all four, so nothing left over from an earlier call survives.
        if (UserSession.getCurrentUser().getPrivacy_model_isopen()) {
            qrCodeLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
            aboutLayout.setVisibility(View.GONE);
        } else {
            qrCodeLayout.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            aboutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收粘性事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEnventSticky(EventMessage event) {
        // Only code 771 is acted on; any other sticky event is ignored and left in place.
        switch (event.getCode()) {
            // 刷新用户视图
            case 771:
                loadData();
                // Removing the sticky copy after the reload keeps the same event from being
                // delivered again to a later subscriber and triggering a second reload.
                EventBus.getDefault().removeStickyEvent(event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分享
     */
    public static void shareFromPermission(MineFragment fragment){
        // Static entry point used by the permission callback to run shareAppImage again once
        // storage access has been granted.
        fragment.shareAppImage();
    }
    /**
     * 点击事件
     */
    @OnClick({R.id.ll_share, R.id.ll_userinfo, R.id.ll_qrcode,
            R.id.share, R.id.right_more, R.id.userinfo,
            R.id.ll_feedback, R.id.ll_hidespace,
            R.id.ll_setting, R.id.ll_question, R.id.ll_help,
            R.id.safety_set, R.id.batch_set, R.id.check_version,
            R.id.ll_about
    })
    public void onClick(View view) {
        final int viewId = view.getId();
        // One handler covers every annotated id; the matching branch is picked by comparing the
        // tapped view's id, and ids with no branch do nothing.
        if (viewId == R.id.right_more) {
            // 跳转设置
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (viewId == R.id.ll_qrcode) {
            // 跳转二维码
            startActivity(new Intent(getContext(), UserQrCodeActivity.class));
        } else if (viewId == R.id.ll_feedback) {
            // 意见反馈
            startActivity(new Intent(getContext(), FeedBackActivity.class));
        } else if (viewId == R.id.share) {
            // The share button opens a message dialog whose listener ignores both callbacks, so
            // confirming or cancelling it has no further effect.
            MessageDialog frg = new MessageDialog(getActivity());
            frg.setText(R.id.tv_title, "设置昵称");
            frg.setText(R.id.tv_content, "订阅主题");
            EmptyDialogListener dialogListener = new EmptyDialogListener(this);
            frg.callback = dialogListener;
            frg.showInActivity(getActivity());
        } else if (viewId == R.id.ll_hidespace) {
            // 隐私空间
            if (UserSession.getCurrentUser().getPrivacy_model_isopen()) {
                HideSpaceActivity.start(getActivity());
                return;
            }
            // With no privacy password stored, the user is sent to the tip screen instead of the
            // password dialog.
            if (TextUtils.isEmpty(UserSession.getCurrentUser().getPrivacy_model_pwd())) {
                HideTipActivity.start(getActivity());
                return;
            }
            //显示输入隐私密码
            InputPasswordDialog inputDialog = new InputPasswordDialog(getActivity());
            inputDialog.setText(R.id.tv_title, "输入密码");
            inputDialog.setText(R.id.tv_hint, "请输入六位隐私密码");
            inputDialog.cancelable = true;
            inputDialog.callback = new DialogCallback() {
                @Override
                public void onDialogEvent(ConfigurableDialogFragment fragment) {
                }
                @Override
                public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                    // The dialog delivers the entered code as its data object, which is cast
                    // straight to String.
                    String password = (String) data;
                    // The counter lives on the fragment, not the dialog, so failures add up across
                    // dialogs until the fragment is recreated. Example: two wrong tries, reopen,
                    // one more wrong try reaches 3 and triggers logout.
                    // Only a password equal to the stored one passes here, since the empty case
                    // already returned before the dialog opened.
                    if (TextUtils.isEmpty(UserSession.getCurrentUser().getPrivacy_model_pwd()) ||
                            password.equals(UserSession.getCurrentUser().getPrivacy_model_pwd())) {
                        //开启隐私模式
                        showLoading();
                        // Form fields type=1 and val=1 ask the server to turn privacy mode on;
                        // PrivacyModeCallback is built with mode 1 so it records the same value,
                        // and its onFinish hides the loading indicator shown above.
                        FormBody.Builder requestParams = new FormBody.Builder();
                        requestParams.add("type", "1");
                        requestParams.add("val", "1" + "");
                        ApiClient.post("/UserApi/SetPrivacyModel", requestParams.build(), new PrivacyModeCallback(MineFragment.this, 1));
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply.
                        fragment.dismiss();
                    } else {
                        passwordAttempts ++;
                        // Example: the first wrong entry makes the count 1 and the toast reads 3 -
                        // 1 = 2 tries left; the third wrong entry reaches 3 and takes this branch.
                        if(passwordAttempts >= 3){
                            fragment.dismiss();
                            MessageDialog frg = new MessageDialog(getContext());
                            frg.setText(R.id.tv_title, "系统提示");
                            frg.setText(R.id.tv_content, "多次密码验证失败，请重新登录？");
                            // Not cancelable, so the prompt must be answered, and
                            // LogoutDialogListener logs out on either callback it receives.
                            frg.cancelable = false;
                            LogoutDialogListener dialogListener = new LogoutDialogListener(MineFragment.this);
                            frg.callback = dialogListener;
                            // Shown through the fragment manager, unlike the other dialogs here,
                            // which use showInActivity.
                            frg.create().show(getFragmentManager(), MessageDialog.class.getSimpleName());
                        }else{
                            showToast("密码错误，您还可以输入" + (3 - passwordAttempts) + "次！");
                            // Clears the entered digits so the user can type a fresh code in the
                            // same dialog.
                            inputDialog.input.clearCode();
                        }
                    }
                }
            };
            inputDialog.showInActivity(getActivity());
        } else if (viewId == R.id.ll_setting) {
            // 通用设置
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (viewId == R.id.ll_question) {
            // 常见问题
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "应用指南").putExtra("url", AppUtils.newBuilderFrom("http://service.example:9011/faq/helps.html?time=").append(System.currentTimeMillis()).toString()));
        } else if (viewId == R.id.ll_help) {
            // 帮助
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "应用指南").putExtra("url", AppUtils.newBuilderFrom("http://service.example:9011/guide.html?time=").append(System.currentTimeMillis()).toString()));
        } else if (viewId == R.id.safety_set) {
            // 安全设置
            startActivity(new Intent(getContext(), SecuritySettingActivity.class));
        } else if (viewId == R.id.batch_set) {
            // 批量设置
            startActivity(new Intent(getContext(), BatchSettingActivity.class));
        } else if (viewId == R.id.check_version) {
            // 版本检查
            showLoading();
            // The request sends os_type=0; VersionCheckHandler receives the reply and hides the
            // loading indicator shown above.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("os_type", "0");
            ApiClient.post("/AppApi/GetUpdateInfo", map, new VersionCheckHandler(this));
        } else if (viewId == R.id.ll_about) {
            // 关于
            startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "关于安净").putExtra("url", AppUtils.newBuilderFrom("http://service.example:9011/about.html?time=").append(System.currentTimeMillis()).toString()));
        } else if (viewId == R.id.ll_userinfo || viewId == R.id.userinfo) {
            // Both the user row and the user view open the same own-profile screen.
            UserDetailActivity.startMine(getActivity());
        } else if (viewId == R.id.ll_share) {
            shareAppImage();
        }
    }
    /**
     * Sharing runs in two passes: without both storage permissions it only requests them, and the
     * grant callback calls back into this method, which then takes the copy-and-share branch.
     */
    public final void shareAppImage(){
        if (!XXPermissions.isHasPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            XXPermissions.with(getActivity())
                    // 申请存储卡读取权限
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // Only a full grant retries the share; a partial grant or a denial
                            // does nothing.
                            if (isAll) {
                                shareFromPermission(MineFragment.this);
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {

                        }
                    });
        }else {
            InputStream inputStream;
            File file;
            FileOutputStream fileOutputStream;
            Uri imageUri;
            try{
                // Copies the bundled share.png asset to aj_share.png in the public Downloads
                // folder, so the chooser gets a real file to share.
                inputStream=getResources().getAssets().open("share.png");
                file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+File.separatorChar+"aj_share.png");
                // createNewFile runs only when the file is missing; if it already exists, opening
                // the output stream truncates it, so each share rewrites the copy.
                if (!file.exists()){
                    file.createNewFile();
                }
                fileOutputStream=new FileOutputStream(file);
                int count;
                // Copies in 100-byte chunks until read returns -1 at the end of the asset.
                byte[]buffer=new byte[100];
                while((count=inputStream.read(buffer))!=-1){
                    fileOutputStream.write(buffer,0,count);
                }
                fileOutputStream.flush();
                // The stream is flushed and closed before the URI is built, so the shared file is
                // complete.
                fileOutputStream.close();
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider declared for the app or getUriForFile throws.
                imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
                AppUtils.newBuilderFrom("share: ").append(imageUri.getPath()).toString();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "分享给"));
            }catch (IOException e){
                e.printStackTrace();
                showToast("分享失败");
            }
        }
    }

}
