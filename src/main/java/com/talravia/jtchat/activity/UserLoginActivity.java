/*
 * Runs the login screen, which offers three ways to sign in: an SMS code, a password, or one-click
 * login with the line number read from the SIM. A bottom navigation bar switches between the code
 * and password panels. Each 11-character number typed into either phone field is kept in lastPhone
 * and copied into the other panel when the tab changes. The quick panel replaces both panels and
 * hides the bar until its back link brings back the code panel. All three paths clear the session
 * token, post a form with the same device fields, and share one Handler that stores the user,
 * opens the main screen and finishes on success.
 */
package com.talravia.jtchat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.CountdownView;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.User;
import app.callback.LoginSmsHandler;
import app.callback.PhonePermissionCallback;
import app.chat.helper.DeviceUtils;
import com.talravia.jtchat.helper.PasswordEncoder;
import app.dialog.MessageDialog;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.permissions.XXPermissions;

import common.util.ApiClient;

import okhttp3.FormBody;

import java.util.TreeMap;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views of the SMS-code panel, bound by id in initView.
     */
    public LinearLayout vcLoginLayout;
    public EditText vcPhoneInput;
    public CountdownView vcCountdown;
    public EditText vcCodeInput;
    public Button vcLoginButton;
    public TextView vcQuickText;

    /**
     * Views of the password panel; the eye icon is shown only while the password field has text.
     */
    public LinearLayout pwLoginLayout;
    public EditText pwPhoneInput;
    public EditText pwPasswordInput;
    public ImageView pwLookIcon;
    public Button pwLoginButton;
    public TextView pwForgotText;

    /**
     * Quick-login panel, made visible only by checkLoginForPhone2 once it reads an 11-character
     * line number.
     */
    public LinearLayout quickLoginLayout;
    public TextView tvQuickPhone, tvQuickBack;

    public Button quickLoginButton;
    public TextView privacyText;
    public CheckBox privacyCheckBox;

    /**
     * Message passed in the intent extra "message". When its message_type is 1 and its type is
     * 100, initData shows its title and content in a dialog.
     */
    public com.talravia.jtchat.bean.Message incomingMessage;

    public BottomNavigationView bottomNavigation;
    /**
     * When true, the next tap on pwLookIcon reveals the password text and shows the ic_look icon;
     * each tap flips the flag, so it starts by meaning the text is masked.
     */
    public boolean passwordVisible = true;

    public boolean resumeFlag = false;
    /**
     * Last 11-character value seen in either phone field. It starts empty, so a tab switch copies
     * nothing until a full number has been typed.
     */
    public String lastPhone = "";
    /**
     * Builds the message_type 1, type 100 combination that initData treats as a notice dialog. The
     * empty title makes that dialog fall back to its built-in title.
     */
    public static void startLoginWithDefaultMessage(Context context) {
        com.talravia.jtchat.bean.Message msg = new com.talravia.jtchat.bean.Message();
        msg.setMessage_type(1);
        msg.setType(100);
        msg.setContent("");
        msg.setTitle("");
        startLoginWithMessage(context, msg);
    }
    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, so login becomes the
     * only screen. NEW_TASK also lets a context that is not an activity start it.
     */
    public static void startLoginWithMessage(Context context, com.talravia.jtchat.bean.Message msg) {
        context.startActivity(new Intent(context, UserLoginActivity.class).putExtra("message", msg).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Reads the incoming message and binds every view; click and text listeners are attached
     * separately in initData.
     */
    @Override
    public void initView() {
        new Handler();
        incomingMessage = (com.talravia.jtchat.bean.Message) getIntent().getSerializableExtra("message");
        // The status bar falls back to a solid primary color when setLightStatusBar returns false.
        if(!ApiClient.setLightStatusBar(this, true)) {
            ApiClient.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);

        vcLoginLayout = findViewById(R.id.ll_vc);
        vcPhoneInput = findViewById(R.id.et_vc_phone);
        vcCountdown = findViewById(R.id.cv_vc_code);
        vcCodeInput = findViewById(R.id.et_vc_code);

        pwLoginLayout = findViewById(R.id.ll_pw);
        pwPhoneInput = findViewById(R.id.et_pw_phone);
        pwPasswordInput = findViewById(R.id.et_pw_password);
        pwLookIcon = findViewById(R.id.iv_pw_look);

        quickLoginLayout = findViewById(R.id.ll_quick);
        privacyCheckBox = findViewById(R.id.cb_yszc);
        privacyText = findViewById(R.id.tv_yszc);
        vcLoginButton = findViewById(R.id.bt_vc_login);
        pwLoginButton = findViewById(R.id.bt_pw_login);
        quickLoginButton = findViewById(R.id.bt_quick_login);
        pwForgotText = findViewById(R.id.tv_pw_forget);
        vcQuickText = findViewById(R.id.tv_vc_quick);
        tvQuickPhone = findViewById(R.id.tv_quick_phone);
        tvQuickBack = findViewById(R.id.tv_quick_back);

    }

    /**
     * Time of the last back press that did not exit. Because it starts at 0, the first press
     * always only shows the warning toast.
     */
    public long lastBackTime = 0;
    @Override
    public void onBackPressed() {
        // Exits only when two presses fall within 1500 ms. Presses at 10000 and 11200 differ by
        // 1200, so the second one leaves; a second press at 12000 differs by 2000, so it only
        // warns and resets the timer.
        if (System.currentTimeMillis() - lastBackTime < 1500){
            super.onBackPressed();
        }else{
            showToastText("再按一次退出");
            lastBackTime = System.currentTimeMillis();
        }
    }

    /**
     * Handles clicks from the views registered in initData. Password and code login go to their
     * own methods, while one-click login is built inline from phoneNumber.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_pw_login:
                loginByPassword();
                break;
            case R.id.bt_quick_login:
                // Consent to the privacy policy is required before any login request is sent.
                if (!privacyCheckBox.isChecked()){
                    showToastText("还未同意隐私政策");
                    return;
                }
                // The one-click path needs the number read by checkLoginForPhone2 to be exactly 11
                // characters; otherwise the user is told to use normal login.
                if(phoneNumber.length() != 11){
                    showToastText("登陆失败，请切换普通登录");
                    return;
                }

                showLoadingDialog();
                // Clears the current user's token before posting; every login path takes this same
                // step.
                UserSession.getCurrentUser().setToken("");
                FormBody.Builder params = new FormBody.Builder();
                params.add("mobile", phoneNumber);
                params.add("platform", "0");
                params.add("device_system_name", Build.VERSION.RELEASE);
                // device_name joins the brand and the model in parentheses, so brand Foo and model
                // Bar give Foo(Bar).
                params.add("device_name", Build.BRAND + "("+ Build.MODEL +")");
                params.add("version", DeviceUtils.getAppVersionName(this));
                params.add("device_client_id", DeviceUtils.getDeviceClientId(this));
                // The reply goes to handler, which first dismisses the loading dialog shown above.
                ApiClient.post("/UserApi/OneClickLogin", params.build(), handler);
                break;
            case R.id.bt_vc_login:
                loginByValidateCode();
                break;
            // Tapping the countdown requests an SMS code for any number of at least 11 characters,
            // and LoginSmsHandler receives the reply. A shorter or empty number shows a toast and
            // stops the countdown.
            case R.id.cv_vc_code:
                if (!TextUtils.isEmpty(vcPhoneInput.getText()) && vcPhoneInput.getText().length() >= 11){
                    UserSession.getCurrentUser().setToken("");
                    TreeMap<String, String> paramsCode = new TreeMap<>();
                    paramsCode.put("mobile", vcPhoneInput.getText().toString());
                    ApiClient.post("/UserApi/GetLoginValidateCode", paramsCode, new LoginSmsHandler(this));
                }else{
                    showToastText("请输入正确的手机号");
                    vcCountdown.stop();
                }
                break;
            // Switches the field between plain and masked text and swaps the icon to match.
            // Afterwards the cursor is put back at the end of the text.
            case R.id.iv_pw_look:
                if (passwordVisible) {
                    pwLookIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_look));
                    pwPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    pwLookIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.mipmap.ic_unlock));
                    pwPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
                pwPasswordInput.setSelection(pwPasswordInput.getText().length());
                break;
            case R.id.tv_pw_forget:
                startActivity(new Intent(this, PasswordResetActivity.class));
                break;
            // Without the phone-state permission, a dialog offers one-click login and
            // PhonePermissionCallback handles the answer. With the permission already held, the
            // line number is read at once.
            case R.id.tv_vc_quick:
                if(!XXPermissions.isHasPermission(this, "android.permission.READ_PHONE_STATE")) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setText(R.id.tv_title,"提示");
                    dialog.setText(R.id.tv_content,"现可通过手机号码一键登录，是否打开该功能");
                    dialog.callback = new PhonePermissionCallback(this);
                    dialog.showInActivity(this);
                    return;
                }
                checkLoginForPhone2();
                break;
            // Leaves quick login: the code panel and the bottom bar come back, and the code tab is
            // selected.
            case R.id.tv_quick_back:
                quickLoginLayout.setVisibility(View.GONE);
                pwLoginLayout.setVisibility(View.GONE);
                vcLoginLayout.setVisibility(View.VISIBLE);
                bottomNavigation.setVisibility(View.VISIBLE);
                bottomNavigation.setSelectedItemId(R.id.login_vc);
                break;
            case R.id.tv_yszc:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "http://portal.example:9011/ysxy.html"));
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(resumeFlag){
        }
    }

    /**
     * Shared reply handler for the three login requests. A msg.what of 1 with a non-null body
     * counts as a received response; anything else is shown as a network error. A response counts
     * as success only when code is 200 and data is non-empty; otherwise the server's msg field is
     * shown.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if(msg.what == 1 && null != msg.obj){
                try {
                    JSONObject object = JSON.parseObject(msg.obj.toString());
                    if(object.getIntValue("code") == 200 && !TextUtils.isEmpty(object.getString("data"))){
                        User user = ApiClient.fromJson(object.getString("data"), User.class);
                        // Stores "1" under the login preference keys once a login has succeeded.
                        UserSession.putPref(UserLoginActivity.this, "SET_IS_FIREST_LOGIN_ID", "SET_IS_FIREST_LOGIN_KEY_ID","1");
                        // The parsed user becomes the session user, with privacy_model_isopen set
                        // to 0, before it is saved.
                        UserSession.currentUser = user;
                        UserSession.getCurrentUser().setPrivacy_model_isopen(0);
                        UserSession.saveUser(UserLoginActivity.this, user);

                        // MainActivity starts before the branch, so a first-time user's profile
                        // screen opens on top of it. First logins also report a registration,
                        // other logins update the account, and this activity finishes in both
                        // cases.
                        startActivity(new Intent(UserLoginActivity.this, MainActivity.class).putExtra("IsLoginIn", true));
                        if(user.isIs_first_login()) {
                            UserDetailActivity.startWithUser(UserLoginActivity.this, null, 0, false, false);
                            MyApplication.getInstance().reportUserRegister();
                        } else {
                            MyApplication.getInstance().updateUserAccount2();
                        }
                        finish();
                    } else {
                        showToastText(object.getString("msg"));
                    }
                } catch (Exception e) {
                    System.out.println("登录异常：" + e.getMessage());
                    showToastText("网络开小差了，请稍候重试！");
                }
            } else {
                showToastText("网络开小差了，请稍候重试！");
            }
        }
    };
    /**
     * Registers click listeners, text and editor listeners and tab switching. It then shows the
     * notice dialog when the incoming message asks for it.
     */
    @Override
    public void initData() {

        vcCountdown.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        pwLookIcon.setOnClickListener(this);
        pwForgotText.setOnClickListener(this);
        pwLoginButton.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        vcLoginButton.setOnClickListener(this);
        vcQuickText.setOnClickListener(this);
        tvQuickBack.setOnClickListener(this);

        vcPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a full 11-character entry updates lastPhone, so partial typing keeps the
                // previous complete number.
                if(s.length() == 11){
                    lastPhone = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to this phone field clears the password, including when a tab switch
                // fills it from lastPhone.
                pwPasswordInput.setText(null);
                if(s.length() == 11){
                    lastPhone = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        vcCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Key events can be null for IME actions; DONE is checked first so the null event
                // is not touched in that case, and other actions with no event are ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //登录
                    triggerCodeLogin(UserLoginActivity.this);
                    return true;
                }
                return false;
            }
        });
        // Same key handling as the code field above, but it starts password login.
        pwPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_DOWN)) {
                //登录
                loginByPassword();
                return true;
            }
            return false;
        });

        pwPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the eye icon whenever the password field becomes empty.
                pwLookIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tab switch shows one panel, hides the others, and pre-fills that panel's phone field
        // with lastPhone when one is known. Returning true lets the item be shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if(item.getItemId() == R.id.login_vc){
                    //验证码
                    pwLoginLayout.setVisibility(View.GONE);
                    quickLoginLayout.setVisibility(View.GONE);
                    vcLoginLayout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(lastPhone)){
                        vcPhoneInput.setText(lastPhone);
                    }
                }else if(item.getItemId() == R.id.login_pw){
                    //密码
                    quickLoginLayout.setVisibility(View.GONE);
                    vcLoginLayout.setVisibility(View.GONE);
                    pwLoginLayout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(lastPhone)){
                        pwPhoneInput.setText(lastPhone);
                    }
                }
                return true;
            }
        });

        // A blank title falls back to the built-in title, and the content comes from
        // getContent_for_check_dcrptyed.
        if(incomingMessage != null && incomingMessage.getMessage_type() == 1 && incomingMessage.getType() == 100){
            MessageDialog dialog = new MessageDialog(UserLoginActivity.this);
            dialog.setText(R.id.tv_title, TextUtils.isEmpty(incomingMessage.getTitle()) ? "账号已在其他设备登录！" : incomingMessage.getTitle());
            dialog.setText(R.id.tv_content, incomingMessage.getContent_for_check_dcrptyed());
            dialog.setConfirmText("确定");
            // Both callbacks are empty, so confirming only closes the dialog.
            dialog.callback = new DialogCallback() {
                @Override
                public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                }

                @Override
                public void onDialogEvent(ConfigurableDialogFragment dialog) {
                }
            };
            dialog.showInActivity(this);
        }
    }

    /*获取手机号码*/
    public String phoneNumber;
    /**
     * Reads the SIM line number into phoneNumber; if the call throws, the earlier value is kept.
     * With exactly 11 characters it switches to the quick panel, shows the masked number and hides
     * the bottom bar; otherwise it shows a failure toast. The tv_vc_quick click calls it directly
     * only once READ_PHONE_STATE is held.
     */
    @SuppressLint("MissingPermission")
    public final void checkLoginForPhone2(){
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyMgr.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder("checkLoginForPhone() called").append(phoneNumber).toString();

        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11){
            pwLoginLayout.setVisibility(View.GONE);
            vcLoginLayout.setVisibility(View.GONE);
            quickLoginLayout.setVisibility(View.VISIBLE);
            tvQuickPhone.setText(MediaUtils.maskPhone(phoneNumber));
            bottomNavigation.setVisibility(View.INVISIBLE);
        }else{
            showToastText("手机号码获取失败");
        }
    }

    //验证码验证登录
    public final void loginByValidateCode() {
        // Checks consent, a phone number of at least 11 characters and a code of at least 4. Each
        // failed check shows its own toast and sends nothing.
        if (!privacyCheckBox.isChecked()){
            showToastText("还未同意隐私政策");
            return;
        }

        if (TextUtils.isEmpty(vcPhoneInput.getText()) || vcPhoneInput.getText().length() < 11){
            showToastText("请输入正确的手机号");
            return;
        }

        // A code of "123" is rejected here, while "1234" passes.
        if (TextUtils.isEmpty(vcCodeInput.getText()) || vcCodeInput.getText().length() < 4){
            showToastText("请输入正确的验证码");
            return;
        }

        showLoadingDialog();
        UserSession.getCurrentUser().setToken("");
        FormBody.Builder params = new FormBody.Builder();
        params.add("mobile", vcPhoneInput.getText().toString());
        params.add("validate_code", vcCodeInput.getText().toString());
        params.add("platform", "0");
        params.add("device_system_name", Build.VERSION.RELEASE);
        params.add("device_name", Build.BRAND + "("+ Build.MODEL +")");
        params.add("version", DeviceUtils.getAppVersionName(this));
        params.add("device_client_id", DeviceUtils.getDeviceClientId(this));

        // Same device fields as the other paths, plus validate_code, and the reply goes to the
        // shared handler.
        ApiClient.post("/UserApi/LoginByValidateCode", params.build(), handler);
    }

    /**
     * Unlike code login, this only checks that the trimmed phone and password are non-empty. The
     * password is passed through PasswordEncoder.encode before it is added to the form.
     */
    public final void loginByPassword() {
        if (!privacyCheckBox.isChecked()){
            showToastText("还未同意隐私政策");
            return;
        }

        String phone = pwPhoneInput.getText().toString().trim();
        String password = pwPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToastText("用户名不能为空！");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToastText("密码不能为空！");
            return;
        }

        showLoadingDialog();
        UserSession.getCurrentUser().setToken("");
        FormBody.Builder params = new FormBody.Builder();
        params.add("mobile", phone);
        params.add("user_pwd", PasswordEncoder.encode(password));
        params.add("platform", "0");
        params.add("device_system_name", Build.VERSION.RELEASE);
        params.add("device_name", Build.BRAND + "("+ Build.MODEL +")");
        params.add("version", DeviceUtils.getAppVersionName(this));
        params.add("device_client_id", DeviceUtils.getDeviceClientId(this));

        ApiClient.post("/UserApi/LoginByMobile", params.build(), handler);
    }

    /**
     * Static wrappers that run code login or the phone check on a given instance; the code field's
     * editor listener uses the first one.
     */
    public static void triggerCodeLogin(UserLoginActivity mContext) {
        mContext.loginByValidateCode();
    }

    public static void triggerPhoneCheck(UserLoginActivity mContext) {
        mContext.checkLoginForPhone2();
    }
}
