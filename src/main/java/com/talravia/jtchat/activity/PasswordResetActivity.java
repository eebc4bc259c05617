/*
 * Drives a two-step password reset: first the phone number and verification code, then a new
 * password. initView hides the password row, labels the commit button as the next step and fills
 * the phone field from the "mobile" extra. A commit tap on step one reveals the row only when
 * readyForNext is true; that public flag is not set in this class, so code outside it must set it.
 * On step two the phone, the encoded password and the code go out in one form post. The eye icon
 * switches the password between plain and masked display.
 */
package com.talravia.jtchat.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.callback.PasswordResetHandler;
import app.callback.PasswordResetResultHandler;
import com.talravia.jtchat.helper.PasswordEncoder;
import inject.OnClick;
import inject.ViewInject;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.CountdownView;

import common.util.ApiClient;

import java.util.TreeMap;

import okhttp3.FormBody;

public final class PasswordResetActivity extends BaseActivity {

    @ViewInject(R.id.et_password_reset_phone)
    public EditText mPhoneView;
    @ViewInject(R.id.et_password_reset_code)
    public EditText mCodeView;
    @ViewInject(R.id.cv_phone_reset_countdown)
    public CountdownView mCountdownView;
    @ViewInject(R.id.et_password_reset_password)
    public EditText mPasswordView;
    @ViewInject(R.id.btn_password_reset_commit)
    public Button mCommitView;
    @ViewInject(R.id.iv_look)
    public ImageView mImageLook;
    /**
     * Holds the action of the next eye tap, not the current display. True means the next tap will
     * show the text in plain form.
     */
    public boolean passwordVisible = true;  //显示密码

    public RelativeLayout passwordLayout;
    /**
     * Gate for step two. While it stays false, a filled phone and code alone never reveal the
     * password row.
     */
    public boolean readyForNext = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    public void initView() {
        mTitle.setText("重置密码");//设置标题
        mRight.setVisibility(View.INVISIBLE);
        passwordLayout = findViewById(R.id.rl_password);
        passwordLayout.setVisibility(View.GONE);
        mCommitView.setText("下一步");
        mPhoneView.setText(getIntent().getStringExtra("mobile"));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.btn_password_reset_commit, R.id.cv_phone_reset_countdown, R.id.iv_look})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_password_reset_commit:
                // The password row's visibility doubles as the step marker: GONE means step one
                // and VISIBLE means step two.
                if (passwordLayout.getVisibility()==View.GONE){//无密码页面，检测表单
                    if(mPhoneView.getText().toString().equals("")){
                        showToastMessage("请输入手机号");
                    }else if(mCodeView.getText().toString().equals("")){
                        showToastMessage("请输入验证码");
                    }else{
                        // Without readyForNext the tap does nothing and shows no message.
                        if (readyForNext){
                            passwordLayout.setVisibility(View.VISIBLE);
                            mCommitView.setText("提交");
                        }
                    }
                }else {
                    if(mPasswordView.getText().toString().equals("")){
                        showToastMessage("请输入登录密码");
                    }else {
                        showDialogHints();
                        FormBody.Builder requestParams = new FormBody.Builder();
                        requestParams.add("mobile", mPhoneView.getText().toString());
                        // Only the password is encoded; mobile and validate_code are sent as
                        // typed.
                        requestParams.add("user_pwd", PasswordEncoder.encode(mPasswordView.getText().toString()));
                        requestParams.add("validate_code", mCodeView.getText().toString());
                        ApiClient.post("/UserApi/SetUserPwdByValidateCode", requestParams.build(), new PasswordResetResultHandler(this));
                    }

                }
                break;
            case R.id.cv_phone_reset_countdown:
                if (mPhoneView.getText().toString().length()!=11){
                    // The countdown view is stopped on a rejected number, because no code request
                    // is sent.
                    mCountdownView.stop();
                    showToastMessage(getString(R.string.common_phone_input_error));
                }else
                {
                    TreeMap<String, String> param = new TreeMap<>();
                    param.put("mobile", mPhoneView.getText().toString());
                    // Same endpoint as the forget screen, but the reply goes to
                    // PasswordResetHandler with this activity.
                    ApiClient.post("/UserApi/GetFindPwdValidateCode", param, new PasswordResetHandler(this));
                }
                break;
            case R.id.iv_look:
                // The first tap shows plain text with ic_look and sets passwordVisible to false.
                // The second tap restores masking with ic_unlook and sets it back to true.
                if (passwordVisible){
                    mImageLook.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.mipmap.ic_look));
                    //显示为明文
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    mImageLook.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.mipmap.ic_unlook));
                    //显示为密文
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
                mPasswordView.postInvalidate();   //刷新
                // Swapping the transformation method can reset the cursor, so it is put back at
                // the end of the text.
                Editable enText = mPasswordView.getText();  //光标移到文本最后
                if(enText instanceof Spannable){
                    Selection.setSelection(enText,enText.length());
                }
                break;
            default:
                break;
        }
    }
}
