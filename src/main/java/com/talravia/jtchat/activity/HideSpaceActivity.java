/*
 * Drives the privacy-space settings screen. It opens the hidden-contact list, toggles privacy
 * mode, clears the space and starts a password change. The server calls all go to
 * /UserApi/SetPrivacyModel with a different type field: 1 to switch mode, 3 to set the password
 * and 4 to clear. The password change starts with an InputPasswordDialog handled by
 * HideSpacePasswordCallback; confirmPassword and changePassword are public static steps that take
 * the activity and a password, and callback classes handle their responses. Only setPrivacyModel
 * handles its response inline, updating the saved user, posting refresh events and closing the
 * screen.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import common.util.ApiClient;

import com.talravia.http.error.HttpError;
import com.talravia.jtchat.base.util.UserSession;
import app.callback.ClearHideSpaceCallback;
import app.callback.HideSpaceConfirmPasswordCallback;
import app.callback.HideSpacePasswordCallback;
import app.callback.SetPrivacyPwdCallback;
import app.chat.helper.ApiCallback;
import app.chat.helper.ChatHelper;
import app.view.misc.InputPasswordDialog;
import app.dialog.MessageDialog;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

public class HideSpaceActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public ImageView moreButton;
    public int mode = 0;
    public LinearLayout contactLayout;
    public LinearLayout groupLayout;

    public TextView deleteView;
    public TextView exitView;
    public TextView passwordView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hide_space;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.left_back);
        titleView = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.right_more);

        contactLayout = findViewById(R.id.ll_hide_contact);
        groupLayout = findViewById(R.id.ll_hide_group);
        // The group row is hidden here, though initData still attaches the click listener to it.
        groupLayout.setVisibility(View.GONE);

        deleteView = findViewById(R.id.tv_delete);
        exitView = findViewById(R.id.tv_exit);
        passwordView = findViewById(R.id.tv_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                onBackPressed();
                break;
            case R.id.ll_hide_contact:
                // 2 opens the hidden-contact list and 3 the hidden-group list; HideListActivity
                // keeps the value in its static mode.
                HideListActivity.start(this, 2);
                break;
            case R.id.ll_hide_group:
                HideListActivity.start(this, 3);
                break;
            case R.id.tv_delete:
                MessageDialog deleteDialog = new MessageDialog(castSelf());
                deleteDialog.setText(R.id.tv_title, "提示");
                deleteDialog.setText(R.id.tv_content, "是否退出隐私空间，并移除已隐藏的用户/群聊？");
                // Only onDialogData acts, by calling closePrivacySpace; onDialogEvent is empty, so
                // that path of the dialog does nothing.
                deleteDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }

                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        closePrivacySpace(HideSpaceActivity.this);
                    }
                };
                deleteDialog.showInActivity(castSelf());
                break;
            case R.id.tv_exit:
                // 切换隐私模式
                if (UserSession.getCurrentUser().getPrivacy_model_isopen()){
                    MessageDialog exitDialog = new MessageDialog(castSelf());
                    exitDialog.setText(R.id.tv_title,"提示");
                    exitDialog.setText(R.id.tv_content,"是否退出隐私空间？");
                    exitDialog.callback = new DialogCallback() {
                        @Override
                        public void onDialogEvent(ConfigurableDialogFragment dialog) {

                        }

                        @Override
                        public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                            switchPrivacyMode(HideSpaceActivity.this,0);
                        }
                    };
                    exitDialog.showInActivity(castSelf());
                }else {
                    setPrivacyModel(1);
                }
                break;
            case R.id.tv_password:
                InputPasswordDialog dialog2 = new InputPasswordDialog(castSelf());
                dialog2.setText(R.id.tv_title,"输入原密码");
                dialog2.setText(R.id.tv_hint,"请输入六位隐私密码");
                // Password mode is set for the original-password dialog; confirmPassword builds
                // its dialog without this call.
                dialog2.setPasswordMode(true);
                dialog2.callback = new HideSpacePasswordCallback(this, dialog2);
                dialog2.showInActivity(castSelf());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        titleView.setText("隐私空间");
        // The label and its colour are set once from the session user; setPrivacyModel rewrites
        // the label on success just before finishing.
        exitView.setText(UserSession.getCurrentUser().getPrivacy_model_isopen() ? "退出隐私空间" : "进入隐私空间");
        exitView.setTextColor(getResources().getColor(
                UserSession.getCurrentUser().getPrivacy_model_isopen() ? R.color.colorAccent : R.color.text_color
        ));
        moreButton.setImageResource(R.mipmap.ic_more);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
    }

    public final void showRelogin(){
        MessageDialog msgDialog = new MessageDialog(this);
        msgDialog.setText(R.id.tv_title,"系统提示");
        msgDialog.setText(R.id.tv_content,"多次密码验证失败，请重新登录？");
        // cancelable is false and both callbacks call logoutFromServer, so whichever callback
        // fires, the result is a logout.
        msgDialog.cancelable = false;
        msgDialog.callback = new DialogCallback() {
            @Override
            public void onDialogEvent(ConfigurableDialogFragment dialog) {
                ChatHelper.getInstance().logoutFromServer(castSelf());
            }

            @Override
            public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                ChatHelper.getInstance().logoutFromServer(castSelf());
            }
        };
        msgDialog.showInActivity(this);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity,HideSpaceActivity.class);
        activity.startActivityForResult(intent,0);
    }

    // 进入确认密码环节
    public static void confirmPassword(HideSpaceActivity activity, final String password) {
        // The new password from the previous step travels inside HideSpaceConfirmPasswordCallback
        // along with this dialog, so it is never stored on the activity.
        InputPasswordDialog dialog = new InputPasswordDialog(activity.castSelf());
        dialog.setText(R.id.tv_title,"确认新密码");
        dialog.setText(R.id.tv_hint,"请再次输入新密码");
        dialog.callback = new HideSpaceConfirmPasswordCallback(activity,password,dialog);
        dialog.showInActivity(activity.castSelf());
    }

    public static void changePassword(HideSpaceActivity activity, String password) {
        // Sends type 3 with the password as val. The loading dialog opened here is not closed in
        // this method, and SetPrivacyPwdCallback receives both the activity and the password.
        activity.showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        params.add("type","3");
        params.add("val",password);
        ApiClient.post("/UserApi/SetPrivacyModel", params.build(), new SetPrivacyPwdCallback(activity,password));
    }

    public final void setPrivacyModel(final int model) {
        showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        params.add("type","1");
        // The mode is sent as text, so model 0 becomes val=0 and model 1 becomes val=1.
        params.add("val",model+"");
        ApiClient.post("/UserApi/SetPrivacyModel", params.build(), new ApiCallback() {
            @Override
            public void onSuccess(Object baseResult) {
                BaseResult result = (BaseResult) baseResult;
                if (result.isSuccess()) {
                    // 操作成功.后续处理
                    UserSession.getCurrentUser().setPrivacy_model_isopen(model);
                    UserSession.persistCurrentUser(castSelf());
                    exitView.setText(UserSession.getCurrentUser().getPrivacy_model_isopen()
                            ? "退出隐私空间" : "开启隐私空间");
                    // HideListActivity.onDestroy posts the same two event codes. finish then
                    // closes this screen, so the relabelled button shows only until the activity
                    // goes away.
                    EventBus.getDefault().post(new EventMessage<>(1288));
                    EventBus.getDefault().post(new EventMessage<>(770));
                    finish();
                }else {
                    showToastText(result.getMsg());
                }
            }

            @Override
            public void onError(HttpError error) {
                showToast(R.string.hint_layout_error_request);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Static forwarder to setPrivacyModel, used by the exit dialog's callback.
     */
    public static void switchPrivacyMode(HideSpaceActivity activity, int model) {
        activity.setPrivacyModel(model);
    }

    public static void closePrivacySpace(HideSpaceActivity space) {
        space.showLoadingDialog();
        // The FormBody constructor takes names and values that are already encoded. Each is
        // therefore percent-encoded with the same character set FormBody.Builder.add applies to
        // form fields. "type" and "4" contain none of those characters and pass through unchanged,
        // giving type=4.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // 按表单格式编码参数名和值
        names.add(HttpUrl.Companion.canonicalize$okhttp("type", 0, "type".length(),
                " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));
        values.add(HttpUrl.Companion.canonicalize$okhttp("4", 0, "4".length(),
                " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));
        // The loading dialog shown at the start is not dismissed here; ClearHideSpaceCallback
        // receives the activity and handles the response.
        ApiClient.post("/UserApi/SetPrivacyModel",new FormBody(names,values),
                new ClearHideSpaceCallback(space));
    }
}
