package com.talravia.jtchat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.UserSession;

import app.callback.AppealCallback;
import common.util.ApiClient;
import inject.OnClick;
import inject.ViewInject;
import okhttp3.FormBody;

/**
 * 申诉: sends the user's appeal to the service desk, the feedback inbox; AppealCallback shows the
 * reply.
 */
public class AppealActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    public EditText mContentView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appeal;
    }

    @Override
    public void initView() {
        mTitle.setText("申诉");
        mRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
    }

    @OnClick(R.id.bt_commit)
    public void onClick(View view) {
        // Surrounding spaces are dropped, so input that is only spaces stops here with a hint.
        String content = mContentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastMessage("请填写申诉内容");
            return;
        }
        // The dialog is shown before the request goes out.
        showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        // The 申诉： prefix marks the feedback as an appeal, e.g. 申诉：账号被封.
        params.add("content", "申诉：" + content);
        // The token rides in the query string; the form carries only the content.
        ApiClient.post("/User/AddFeedback?token=" + UserSession.getCurrentUser().getToken(), params.build(), new AppealCallback(this));
    }
}
