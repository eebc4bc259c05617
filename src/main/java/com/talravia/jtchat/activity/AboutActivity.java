package com.talravia.jtchat.activity;

import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;

import app.chat.helper.DeviceUtils;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        mTitle.setText("关于");
        // This screen has no right-hand action.
        mRight.setVisibility(android.view.View.GONE);
    }

    /**
     * The text reads as the app name followed by " V" and the version name, e.g. " V1.2.3".
     */
    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.app_name) + " V" + DeviceUtils.getAppVersionName(this));
    }
}
