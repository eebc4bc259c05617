/*
 * Collects a phone number for password recovery and either asks the server for a verification code
 * or moves on to the reset screen. Both actions first need the phone field to hold exactly 11
 * characters. The code request posts the number with a PasswordForgetHandler bound to this
 * activity. The commit button hands the number to PasswordResetActivity.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.callback.PasswordForgetHandler;
import inject.OnClick;
import inject.ViewInject;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.CountdownView;

import common.util.ApiClient;

import java.util.TreeMap;

public final class PasswordForgetActivity extends BaseActivity {

    @ViewInject(R.id.et_password_forget_phone)
    public EditText mPhoneView;
    @ViewInject(R.id.et_password_forget_code)
    public EditText mCodeView;
    @ViewInject(R.id.cv_password_forget_countdown)
    public CountdownView mCountdownView;
    @ViewInject(R.id.btn_password_forget_commit)
    public Button mCommitView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_password_forget;
    }

    @Override
    public void initView() {
        mTitle.setText("忘记密码");//设置标题
        mRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }


    @OnClick({R.id.btn_password_forget_commit, R.id.cv_password_forget_countdown})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_password_forget_commit:
                // Only the length is checked, not the digits: "12345678901" passes, while a
                // 10-character entry shows the error toast.
                if (mPhoneView.getText().toString().length()!=11){
                    showToastMessage(getString(R.string.common_phone_input_error));
                }else {
                    // The reset screen fills its phone field from this "mobile" extra. Finishing
                    // here keeps this screen off the back stack.
                    openActivity(new Intent(this, PasswordResetActivity.class).putExtra("mobile",mPhoneView.getText().toString()));
                    finish();
                }
                break;
            case R.id.cv_password_forget_countdown:
                if (mPhoneView.getText().toString().length()!=11){
                    // The countdown view is stopped when the number is rejected, since no code
                    // request is sent in that case.
                    mCountdownView.stop();
                    showToastMessage(getString(R.string.common_phone_input_error));

                }else{
                    TreeMap<String, String> param = new TreeMap<>();
                    param.put("mobile", mPhoneView.getText().toString());
                    // The reply is handled by PasswordForgetHandler, which gets this activity to
                    // act on.
                    ApiClient.post("/UserApi/GetFindPwdValidateCode", param, new PasswordForgetHandler(this));
                }
                break;
            default:
                break;
        }

    }
}
