/*
 * Lets the user draw a new gesture password and reports the outcome to the activity that started
 * it. startGestureLockSet launches it for a result with the isShowBack extra. initView reads an
 * optional MEMBERS list, connects the grid to PasswordSetResultCallback and to
 * GestureLockErrorListener with a limit of 3, then resets the grid. Leaving by either back path
 * returns PASSWORD_SET_RESULT 0 with an empty SSPWD, echoing MEMBERS when it has entries.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.widget.gesturelock.GestureLockViewGroup;

import app.callback.GestureLockErrorListener;
import app.callback.PasswordSetResultCallback;

import java.io.Serializable;
import java.util.List;

public class GestureLockSetActivity extends BaseActivity {

    /**
     * Sets only isShowBack, so a screen started this way has members null and returns no MEMBERS.
     */
    public static void startGestureLockSet(Activity activity, int requestCode,boolean showBack) {
        Intent intent = new Intent(activity, GestureLockSetActivity.class);
        intent.putExtra("isShowBack",showBack);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_lock_set;
    }

    @Override
    public void initData() {

    }

    /**
     * 手势密码设置
     */
    public GestureLockViewGroup gestureLockView;

    public TextView stateText;
    public View rightMoreView;

    public List<Long> members;
    public boolean showBack;

    @Override
    public void back() {
        // Cancels setup: the code is RESULT_OK, but PASSWORD_SET_RESULT 0 and an empty SSPWD mark
        // that no gesture was set; onKeyDown repeats this and must stay in step.
        Intent intent = new Intent();
        intent.putExtra("PASSWORD_SET_RESULT", 0);
        intent.putExtra("SSPWD", "");
        // A null or empty list is left out; otherwise it is cast to Serializable to go back as
        // MEMBERS.
        if (members != null && members.size() > 0) {
            intent.putExtra("MEMBERS", (Serializable) members);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void initView() {
        showBack = getIntent().getBooleanExtra("isShowBack",false);
        mTitle.setText("手势密码");
        mRight.setVisibility(View.GONE);
        mLeft.setVisibility(showBack?View.VISIBLE: View.INVISIBLE);
        // Any exception while reading extras or wiring views is printed and swallowed, leaving the
        // screen partly set up.
        try {
            members = (List<Long>) getIntent().getSerializableExtra("MEMBERS");
            stateText = (TextView) findViewById(R.id.tv_state);
            rightMoreView = findViewById(R.id.right_more);
            rightMoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stateText.setTextColor(Color.BLACK);
                    // refreshLockState below replaces this prompt with "绘制手势密码" when the grid
                    // reports no password.
                    stateText.setText("请输入原手势密码");
                    refreshLockState();

                }
            });
            initGestureLock();
            refreshLockState();
        } catch (Exception e) {
            System.out.println("进入手势密码设置：" + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("PASSWORD_SET_RESULT", 0);
            intent.putExtra("SSPWD", "");
            if (members != null && members.size() > 0) {
                intent.putExtra("MEMBERS", (Serializable) members);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 初始化GestureLock
     */
    public final void initGestureLock() {
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.gesturelock);
        stateText.setTextColor(Color.BLACK);
        stateText.setText("绘制手势密码");
        gestureLockView.setGesturePasswordSettingListener(new PasswordSetResultCallback(this));
        // Three failed attempts are allowed here, against four on the verification screen.
        gestureLockView.setMaxErrorCount(3, new GestureLockErrorListener(this));
    }

    /**
     * 获取密码状态并更新
     */
    public final void refreshLockState() {
        // Clears both the setting state and the drawn pattern; the hint only goes back to "绘制手势密码"
        // when hasPassword is false, otherwise the current text stays.
        gestureLockView.resetSettingState();
        gestureLockView.reset();
        if (!gestureLockView.hasPassword()) {
            stateText.setTextColor(Color.BLACK);
            stateText.setText("绘制手势密码");
        }
    }

}
