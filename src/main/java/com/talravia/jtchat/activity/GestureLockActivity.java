/*
 * Checks a drawn gesture against a stored gesture password and sends the user on according to the
 * launch extras. initView reads FLAG, Contact, USERNAME and isShowBack, takes the stored password
 * from the contact or the signed-in user, and gives it to the grid after initGestureLock. The
 * grid's listener then either returns a result or opens a chat or the main screen. After too many
 * misses it logs the user out instead. onActivityResult takes a newly drawn password returned
 * under request 15 and posts it to the user or friend settings API.
 */
package com.talravia.jtchat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.widget.gesturelock.GestureLockViewGroup;

import app.callback.GestureLockPasswordHandler;
import app.callback.GestureLockSetHandler;
import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;

import common.util.ApiClient;

import okhttp3.FormBody;

import org.litepal.LitePal;

public class GestureLockActivity extends BaseActivity {


    /**
     * 手势密码视图
     */
    public GestureLockViewGroup gestureLockView;
    public TextView tv_state;
    public TextView tv_findpwd;
    /**
     * 最大错误次数
     */
    public int maxErrorCount = 4;
    /**
     * 剩余可输入次数，默认4次
     */
    public int remainingTries = 4;

    public ProgressDialog progressDialog;
    public Contact contact;
    public String username = "";
    /**
     * Launch mode from the FLAG extra: 21 sends a verified user to MainActivity and sets no result
     * on back, 22 returns the drawn pattern as a set result, and any other value returns a
     * verification result.
     */
    public int flag;
    /**
     * When true, the title-bar back arrow is shown and leaving returns result code -2 instead of
     * closing every activity.
     */
    public boolean showBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_lock;
    }

    @Override
    public void initData() {

    }

    @Override
    public void back() {
        if (showBack) {
            setResult(-2);
            GestureLockActivity.this.onBackPressed();
        } else {
            // With FLAG 21 no result is set, so the caller only sees the activities close.
            if (flag != 21) {
                Intent intent = new Intent();
                intent.putExtra("PASSWORD_VERIFICATION_RESULT", 0);
                intent.putExtra("USERNAME", username);
                setResult(RESULT_OK, intent);
            }

            // Closes every activity on the stack, not only this one.
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    public void initView() {
        showBack = getIntent().getBooleanExtra("isShowBack", false);
        mTitle.setText("手势密码");
        mLeft.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        flag = this.getIntent().getIntExtra("FLAG", 0);
        contact = (Contact) this.getIntent().getSerializableExtra("Contact");
        username = this.getIntent().getStringExtra("USERNAME");
        // Stays empty when USERNAME matches neither a contact nor the signed-in user; that branch
        // also shows a toast and finishes.
        String sspwd = "";
        if (contact != null) {
            // A contact with a blank gesture password returns here, before any view or grid is
            // wired.
            if (MediaUtils.isBlank(contact.getSspwd())) {
                return;
            }
            sspwd = contact.getSspwd();
        } else {
            // USERNAME is compared with the signed-in user's id as a string, e.g. id 42 matches
            // "42".
            if (username.equals("" + UserSession.getCurrentUser().getId())) {
                sspwd = UserSession.getCurrentUser().getSspwd();
            } else {
                showToastMessage("您还没有设置手势密码！");
                finish();
            }
        }

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_findpwd = (TextView) findViewById(R.id.tv_findpwd);
        tv_findpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 30; onActivityResult only acts on 15, so this screen's result is
                // not read.
                startActivityForResult(new Intent(GestureLockActivity.this, PasswordForgetActivity.class), 30);
            }
        });
        // Must run before setCorrectPassword, because initGestureLock is where gestureLockView is
        // looked up.
        initGestureLock();
        gestureLockView.setCorrectPassword(sspwd);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在处理，请稍后...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 15 carries a freshly set gesture: a non-zero PASSWORD_SET_RESULT means one was
        // drawn, and SSPWD holds it.
        if (resultCode == RESULT_OK && requestCode == 15) {
            int res = data.getIntExtra("PASSWORD_SET_RESULT", 0);
            if (res != 0) {
                // Here USERNAME is matched against the current user's name, not the id used in
                // initView; a match updates the account's own settings, anything else a friend's.
                if (username.equals(UserSession.getCurrentUser().getName())) {
                    String sspwd = data.getStringExtra("SSPWD");
                    showDialogHints();
                    FormBody.Builder params = new FormBody.Builder();
                    // Current account flags are sent back unchanged; only isopensspwd is forced to
                    // 1 and sspwd carries the new gesture.
                    params.add("isshowno", "" + UserSession.getCurrentUser().getIsshowno());
                    params.add("issheachshow", "" + UserSession.getCurrentUser().getIssheachshow());
                    params.add("isreaddel", "" + UserSession.getCurrentUser().getIsreaddel());
                    params.add("isenablescreen", "" + UserSession.getCurrentUser().getIsenablescreen());
                    params.add("isexitdelmsg", "" + UserSession.getCurrentUser().getIsexitdelmsg());
                    params.add("iszwsb", "" + UserSession.getCurrentUser().getIszwsb());
                    params.add("isopensspwd", "1");
                    params.add("isfilemsgforward", "" + UserSession.getCurrentUser().getIsfilemsgforward());
                    params.add("sspwd", sspwd);
                    ApiClient.post("/UserApi/UserSetting", params.build(), new GestureLockSetHandler(GestureLockActivity.this, sspwd));
                } else {
                    String sspwd = data.getStringExtra("SSPWD");
                    showDialogHints();
                    // Loads the local friend record whose user_id equals USERNAME so its current
                    // flags can be resent alongside the new gesture.
                    Contact mContact = LitePal.where("user_id = ?", username).findFirst(Contact.class);
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("isreaddel", String.valueOf(mContact.getIsreaddel()));
                    params.add("isenablescreen", String.valueOf(mContact.getIsenablescreen()));
                    params.add("isexitdelmsg", String.valueOf(mContact.getIsexitdelmsg()));
                    params.add("iszwsb", String.valueOf(mContact.getIszwsb()));
                    params.add("isopensspwd", "1");
                    params.add("isfilemsgforward", String.valueOf(mContact.getIsfilemsgforward()));
                    params.add("sspwd", sspwd);
                    params.add("topmsg", String.valueOf(mContact.getTopmsg()));
                    params.add("msgnotdisturb", String.valueOf(mContact.getMsgnotdisturb()));
                    // The target goes as a one-element list, e.g. user_id 42 gives "[42]".
                    params.add("list_user", "[" + mContact.getUser_id() + "]");
                    ApiClient.post("/FriendApi/SetFriendSetting", params.build(), new GestureLockPasswordHandler(GestureLockActivity.this, mContact, sspwd));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit rules as back(); returning true consumes the key so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showBack) {
                setResult(-2);
                GestureLockActivity.this.onBackPressed();
            } else {
                if (flag != 21) {
                    Intent intent = new Intent();
                    intent.putExtra("PASSWORD_VERIFICATION_RESULT", 0);
                    intent.putExtra("USERNAME", username);
                    setResult(RESULT_OK, intent);
                }

                ActivityStack.getInstance().finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the check again: full tries, an empty grid and the first hint.
     */
    public static void resetLock(GestureLockActivity activity) {
        // Restoring the count first means the next miss reports maxErrorCount minus one tries
        // left.
        activity.remainingTries = activity.maxErrorCount;
        activity.gestureLockView.reset();
        activity.initGestureLock();
    }

    /**
     * 初始化GestureLock
     */
    public final void initGestureLock() {
        tv_state.setTextColor(Color.BLACK);
        tv_state.setText("绘制手势密码");

        // Looked up here, not in initView, so every caller of this method has the view before
        // using it.
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.gesturelock);

        gestureLockView.setGestureEventListener(isCorrect -> {
            //剩余可输入次数减1
            remainingTries--;
            if (!isCorrect) {
                tv_state.setTextColor(Color.RED);
                tv_state.setText(new StringBuilder("手势密码错误，还可以输入")
                        .append(remainingTries).append("次").toString());
                // Clears the wrong pattern so the next attempt starts on an empty grid.
                gestureLockView.reset();
            } else {
                tv_state.setTextColor(Color.BLACK);
                tv_state.setText("手势密码正确");
                // FLAG 22 returns the drawn pattern as the new password with PASSWORD_SET_RESULT
                // 1, the same extras onActivityResult reads for request 15.
                if (flag == 22) {
                    Intent intent = new Intent();
                    intent.putExtra("PASSWORD_SET_RESULT", 1);
                    intent.putExtra("SSPWD", gestureLockView.getPassword());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (contact != null) {
                        startActivity(new Intent(GestureLockActivity.this, ChatActivity.class).putExtra("Contact", contact).putExtra("chatType", 2));
                        finish();
                    } else {
                        // Reads FLAG from the intent again; it holds the same value as flag.
                        if (getIntent().getIntExtra("FLAG", 0) == 21) {
                            startActivityByClass(MainActivity.class);
                            finish();
                        } else {
                            System.out.println("验证成功");
                            // Plain verification: the caller gets PASSWORD_VERIFICATION_RESULT 1
                            // with the username, where back() sends 0.
                            Intent intent = new Intent();
                            intent.putExtra("PASSWORD_VERIFICATION_RESULT", 1);
                            intent.putExtra("USERNAME", username);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }


                }
            }
        });

        //设置错误次数最大值

        gestureLockView.setMaxErrorCount(maxErrorCount, new GestureLockViewGroup.GestureEventMoreEventsListener() {

            @Override
            public void onMaxEventError() {

                // Registered with maxErrorCount as the limit; it ends the session instead of
                // allowing more tries.
                tv_state.setTextColor(Color.RED);
                tv_state.setText("错误次数过多，请稍后再试!");
                showToastMessage("错误次数过多，请重新登录!");
                backToLogin();


            }
        });
    }

    public void backToLogin() {
        // Opens the login screen first, then clears the session, saved user and IM info, and
        // finally closes every other activity so only the login screen remains.
        startActivityByClass(UserLoginActivity.class);
        UserSession.clearSession();
        UserSession.saveUser(this,null);
        UserSession.setImInfo( null);
        ActivityStack.getInstance().finishAllExcept(new Class[]{UserLoginActivity.class});
    }

}
