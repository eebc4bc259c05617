/*
 * Runs a phone-and-SMS-code login screen. Tapping the countdown view checks the privacy box and an
 * 11-character number, then asks the server for a code. The Done key or the register button checks
 * the code length and calls loginByValidateCode, which posts the number, code and device details.
 * loginHandler gets the reply on the main thread, stores the returned user in UserSession, opens
 * the main and user-detail screens, and closes this one.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.CountdownView;
import com.talravia.jtchat.bean.User;

import app.callback.RegisterSmsHandler;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.DeviceUtils;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import okhttp3.FormBody;

import java.util.TreeMap;

public class UserRegisterActivity extends BaseActivity {

	@ViewInject(R.id.username)
	public EditText usernameEditText;
	@ViewInject(R.id.password)
	public EditText passwordEditText;
	public boolean isPendingNavigation = false;
	@ViewInject(R.id.cb_yszc)
	public CheckBox mCbYszc;
	@ViewInject(R.id.cv_register_countdown)
	public CountdownView mCountdownView;

	/**
	 * Time of the previous back press in milliseconds; it starts at 0, so the first press always
	 * shows the hint.
	 */
	public long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		// A second press within 800 ms exits. For example, presses at 1000 and 1500 differ by 500
		// and exit, while presses at 1000 and 2000 differ by 1000, so the hint shows again and the
		// timer restarts from 2000.
		if (System.currentTimeMillis() - lastBackPressTime < 800) {
			super.onBackPressed();
		} else {
			showToastText("再按一次退出");
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.isPendingNavigation) {
		}
	}


	@Override
	public void initView() {
		// The coloured status bar is used only when setLightStatusBar reports false.
		if (!ApiClient.setLightStatusBar(this, true))
			ApiClient.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the number clears the code field, so a code typed for one number is
				// never submitted with another.
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME Done action or a hardware Enter key-down counts as submit and is
				// consumed; key-ups and other actions return false and are handled as usual.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
					// Only lengths are checked: 11 characters for the number and 6 for the code,
					// the same rule btn_register uses.
					if (usernameEditText.getText().toString().length() != 11) {
						showToastMessage(getString(R.string.common_phone_input_error));
					} else if (passwordEditText.getText().toString().length() != 6) {
						showToastMessage("验证码输入不正确");
					} else {
						loginByValidateCode(usernameEditText.getText().toString(), passwordEditText.getText().toString());
					}

					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Shows the progress dialog that loginHandler later dismisses, blanks the session user's
	 * token, and posts the form asynchronously; the result arrives only through loginHandler.
	 */
	public final void loginByValidateCode(String mobile, String validate_code) {
		showDialogHints();
		UserSession.getCurrentUser().setToken("");
		String url = "/UserApi/LoginByValidateCode";
		FormBody.Builder params = new FormBody.Builder();
		params.add("mobile", mobile);
		params.add("validate_code", validate_code);
		params.add("platform", "0");

		//设备信息
		params.add("device_system_name", Build.VERSION.RELEASE);
		// Sent as brand followed by the model in parentheses.
		params.add("device_name", Build.BRAND+"("+ Build.MODEL+")");
		params.add("version", DeviceUtils.getAppVersionName(this));
		params.add("device_client_id", DeviceUtils.getDeviceClientId(this));
		ApiClient.post(url, params.build(), this.loginHandler);
	}

	/**
	 * Built when the activity is constructed and receives the ApiClient reply. what == 1 with a
	 * non-null obj carries the response text; any other message is treated as a network failure.
	 */
	public Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so that every path, including failures, removes the dialog shown by
			// loginByValidateCode.
			dismissAllDialogs();
			if (msg.what == 1 && msg.obj != null) {
				try {
					JSONObject re = JSON.parseObject(msg.obj.toString());
					// Only code 200 counts as success; any other code shows the server's msg text.
					if (re.getIntValue("code") == 200) {
						User user = ApiClient.fromJson(re.getString("data"), User.class);
						// Marks the first-login preference as "1", then replaces the in-memory
						// user and saves it before any screen that reads the session starts.
						UserSession.putPref(UserRegisterActivity.this, "SET_IS_FIREST_LOGIN_ID", "SET_IS_FIREST_LOGIN_KEY_ID", "1");
						UserSession.currentUser = user;
						UserSession.saveUser(UserRegisterActivity.this, user);
						// MainActivity opens with IsLoginIn=true, UserDetailActivity opens on top
						// of it, and finish() removes this screen from the back stack.
						startActivity(new Intent(UserRegisterActivity.this, MainActivity.class).putExtra("IsLoginIn", true));
						UserDetailActivity.startWithUser(UserRegisterActivity.this, null, 0, false, false);
						finish();
					} else {
						showToastMessage(re.getString("msg"));
					}
				} catch (Exception e) {
					// Parse errors and any other exception end in the same generic retry toast as
					// a failed request.
					System.out.println("登录异常：" + e);
					showToastMessage("网络开小差了，请稍候重试！");
				}
			} else {
				showToastMessage("网络开小差了，请稍候重试！");
			}
		}
	};

	@OnClick({R.id.btn_register, R.id.cv_register_countdown, R.id.tv_findpwd, R.id.tv_register, R.id.tv_yszc})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_findpwd:
				startActivity(new Intent(this, PasswordResetActivity.class));
				return;
			case R.id.tv_register:
				// Going to UserLoginActivity requires the privacy checkbox, and this screen then
				// closes.
				if (mCbYszc.isChecked()) {
					Intent intent = new Intent(this, UserLoginActivity.class);
					startActivityForResult(intent, 0);
					finish();
				} else {
					showToastMessage("请先同意隐私政策！");
				}
				return;
			case R.id.tv_yszc:
				startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "http://app.example:9011/ysxy.html"));
				return;
			case R.id.cv_register_countdown:
				// stop() is called on every rejected path, so the countdown view is halted
				// whenever no code request is sent.
				if (!mCbYszc.isChecked()) {
					mCountdownView.stop();
					showToastMessage("请先同意隐私政策！");
					return;
				}
				if (usernameEditText.getText().toString().length() != 11) {
					mCountdownView.stop();
					showToastMessage(getString(R.string.common_phone_input_error));
				} else {
					UserSession.getCurrentUser().setToken("");
					// A TreeMap keeps the parameters ordered by key; the reply goes to
					// RegisterSmsHandler, not loginHandler.
					TreeMap<String, String> params = new TreeMap<>();
					params.put("mobile", usernameEditText.getText().toString());
					ApiClient.post("/UserApi/GetLoginValidateCode", params, new RegisterSmsHandler(this));
				}
				return;
			case R.id.btn_register:
				// The same length checks as the editor-action path, so both submit routes reject
				// the same input.
				if (usernameEditText.getText().toString().length() != 11) {
					showToastMessage(getString(R.string.common_phone_input_error));
				} else if (passwordEditText.getText().toString().length() != 6) {
					showToastMessage("验证码输入不正确");
				} else {
					loginByValidateCode(usernameEditText.getText().toString(), passwordEditText.getText().toString());
				}

				return;
			default:
				return;
		}
	}
}
