/*
 * Sets a login password for the signed-in user by asking for it twice. mCodeView holds the first
 * entry and mPasswordView the confirmation. Once both are non-empty and equal, the encoded
 * password and the current user's uuid are posted, and the reply goes to PasswordSetHandler.
 */
package com.talravia.jtchat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.callback.PasswordSetHandler;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.helper.PasswordEncoder;
import inject.OnClick;
import inject.ViewInject;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;

import common.util.ApiClient;

import okhttp3.FormBody;

public final class PasswordSetActivity extends BaseActivity {


    @ViewInject(R.id.et_password_reset_password)
    public EditText mPasswordView;
    @ViewInject(R.id.et_password_reset_code)
    public EditText mCodeView;
    @ViewInject(R.id.btn_password_reset_commit)
    public Button mCommitView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void initView() {
        mTitle.setText("设置登录密码");//设置标题
        mRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }


    @OnClick(R.id.btn_password_reset_commit)
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_password_reset_commit:
                // Checks run in order and stop at the first failure: empty first field, then empty
                // second field, then a mismatch. So "abc" and "abd" reach the mismatch toast.
                if(mCodeView.getText().toString().equals("")){
                    showToastMessage("请输入登录密码");
                }else if(mPasswordView.getText().toString().equals("")){
                    showToastMessage("请再次输入登录密码");

                }else if(!mPasswordView.getText().toString().equals(mCodeView.getText().toString())){
                    showToastMessage("密码输入不一致，请重新输入！");
                }else{
                    showDialogHints();
                    FormBody.Builder requestParams = new FormBody.Builder();
                    // Both fields are equal by this point, so encoding either one gives the same
                    // value.
                    requestParams.add("user_pwd",PasswordEncoder.encode(mPasswordView.getText().toString()));
                    // Requires a current user in UserSession, since getUuid() is called on it
                    // directly.
                    requestParams.add("uuid", UserSession.getCurrentUser().getUuid());

                    ApiClient.post("/UserApi/SetUserPwdByRegYes", requestParams.build(), new PasswordSetHandler(this));
                }
                break;
            default:
                break;
        }
    }
}
