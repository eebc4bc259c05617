/*
 * Gates entry to the privacy space screen behind a six-character password. Tapping the enter
 * button reads the current user's stored privacy password. When none is set, one dialog takes a
 * new password, confirmPassword opens a second dialog whose PwdConfirmListener holds the first
 * entry, and setPrivacyPassword posts the result to the server with HideTipCallback handling the
 * reply. When a password is set, a masked dialog compares the input and opens HideSpaceActivity on
 * a match. The static methods take the activity as an argument so that outside callback classes
 * can drive the flow.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;

import app.callback.HideTipCallback;
import app.callback.PwdConfirmListener;
import com.talravia.jtchat.base.util.UserSession;
import app.view.misc.InputPasswordDialog;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import okhttp3.FormBody;

import common.util.ApiClient;

public class HideTipActivity extends BaseActivity implements View.OnClickListener {

    public Button enterButton;

    /**
     * Launched with startActivityForResult and request code 0.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HideTipActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hide;
    }

    @Override
    public void initView() {
       enterButton = (Button) findViewById(R.id.bt_enter);
       mTitle.setText("隐私空间");
    }

    @Override
    public void initData() {
        enterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.bt_enter) {
            // An empty stored password means none has been set yet, so this branch runs the
            // set-and-confirm flow instead of asking for an existing one.
            if (TextUtils.isEmpty(UserSession.getCurrentUser().getPrivacy_model_pwd())) {
                InputPasswordDialog f = new InputPasswordDialog(castSelf());
                f.setText(R.id.tv_title, "设置密码");
                f.setText(R.id.tv_hint, "请输入六位隐私密码");
                f.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        String pwd = (String) data;
                        // Only the string length is checked: "123456" and "abc123" both reach the
                        // confirm step, while "12345" shows the retry toast and nothing is saved.
                        if (pwd.length() == 6) {
                            confirmPassword(HideTipActivity.this, pwd);
                        } else {
                            showToastText("请正确输入六位隐私密码");
                        }
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                };
                f.showInActivity(castSelf());
            } else {
                InputPasswordDialog f = new InputPasswordDialog(castSelf());
                f.setText(R.id.tv_title, "输入密码");
                f.setText(R.id.tv_hint, "请输入六位隐私密码");
                // Password mode is turned on only for entering an existing password; the set and
                // confirm dialogs leave it off.
                f.setPasswordMode(true);
                f.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        String password = (String) data;
                        // The stored value is read again at input time rather than captured when
                        // the dialog opened. A match opens the privacy space and finishes this
                        // screen, so back does not return to the tip.
                        if (!TextUtils.isEmpty(UserSession.getCurrentUser().getPrivacy_model_pwd()) &&
                                !password.equals(UserSession.getCurrentUser().getPrivacy_model_pwd())) {
                            showToastText("密码错误");
                        } else {
                            HideSpaceActivity.start((Activity) castSelf());
                            finish();
                        }
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                };
                f.showInActivity(castSelf());
            }
        }
    }

    public static void confirmPassword(HideTipActivity hideTipActivity, String password) {
        InputPasswordDialog f = new InputPasswordDialog(hideTipActivity.castSelf());
        f.setText(R.id.tv_title, "确认密码");
        f.setText(R.id.tv_hint, "请再次输入密码");
        // PwdConfirmListener receives the first entry so it can compare it with the second one.
        f.callback = new PwdConfirmListener(hideTipActivity,password);
        f.showInActivity(hideTipActivity.castSelf());
    }

    public static void setPrivacyPassword(final HideTipActivity hideTipActivity, final String password) {
        // The loading dialog is shown before the request, and the reply goes to HideTipCallback,
        // which is given both this activity and the password.
        hideTipActivity.showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        params.add("type", "3");
        params.add("val", password);
        ApiClient.post("/UserApi/SetPrivacyModel", params.build(), new HideTipCallback(hideTipActivity, password));
    }
}
