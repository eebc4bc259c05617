/*
 * Lets the user write complaint or feedback text, optionally attach one picture, and submit both
 * to the feedback endpoint. Tapping the image opens the picture selector with request code 1.
 * onActivityResult previews the first chosen item and keeps its path in imagePath. Submitting
 * shows the hint dialog and builds an HttpRequest whose URL carries the user's token. With a
 * picture, the file is compressed and sent as "avatar" next to "content"; without one, only
 * "content" is sent. Each case uses its own callback, and both wrap one ReportSubmitHandler.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.chat.http.request.HttpRequest;
import app.callback.ReportSubmitCallback;
import app.callback.ReportSubmitCallbackAlt;
import app.callback.ReportSubmitHandler;
import com.talravia.jtchat.base.util.UserSession;
import app.util.AppUtils;
import inject.OnClick;
import inject.ViewInject;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nanchen.compresshelper.CompressHelper;

import common.util.ApiClient;

import java.io.File;
import java.util.List;

public final class ReportActivity extends BaseActivity{

    @ViewInject(R.id.advise_edit)
    public EditText mContentView;

    @ViewInject(R.id.iv_advise)
    public ImageView mAdviseView;
    public Button commitButton;
    /**
     * Null means no picture has been chosen, and it selects the text-only branch on submit.
     */
    public String imagePath = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initView() {
        mTitle.setText("投诉举报");//设置标题
        mRightTv.setText("提交");
        // The title bar's own submit text and icon are hidden and disabled; submission goes
        // through bt_commit instead.
        mRightTv.setVisibility(View.GONE);
        mRight.setImageResource(R.mipmap.icon_common_enter);
        mRight.setVisibility(View.INVISIBLE);
        mRightTv.setEnabled(false);
        commitButton = findViewById(R.id.bt_commit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches the one passed to openPictureSelector in onClick. Cancelled or
        // other results leave imagePath unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Uses the compressed path when the selector produced one, and falls back to the real
            // path otherwise. Only the first selected item is used.
            if (selectList.get(0).getCompressPath() == null){
                ApiClient.loadImage(this, mAdviseView, selectList.get(0).getRealPath());
                imagePath = selectList.get(0).getRealPath();
            }else {
                ApiClient.loadImage(this, mAdviseView, selectList.get(0).getCompressPath());
                imagePath = selectList.get(0).getCompressPath();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.iv_advise, R.id.bt_commit})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_advise:
                ApiClient.openPictureSelector(this, 1);
                break;
            case R.id.bt_commit:
                showDialogHints();

                ReportSubmitHandler handler = new ReportSubmitHandler(this);

                if (imagePath!=null) {
                    // 压缩原图
                    File file = CompressHelper.getDefault(this).compressToFile(new File(imagePath));

                    // The user's token goes into the query string right after "token=", so
                    // getCurrentUser() must return a user here.
                    String url = AppUtils.newBuilderFrom("/User/AddFeedback?token=").append(UserSession.getCurrentUser().getToken()).toString();
                    HttpRequest request = new HttpRequest(url);
                    request.headers.put(ApiClient.getHeaders());

                    //添加图片
                    String fileKey = file.getName();
                    // The part is named "avatar" and carries the compressed file's own name as its
                    // file name.
                    request.params.put("avatar", file, fileKey,null);
                    //添加文字
                    String contentParam = mContentView.getText().toString();
                    request.params.put("content", contentParam);

                    // The callback gets both the activity and the shared handler, so each branch
                    // reports to the same ReportSubmitHandler.
                    request.execute(new ReportSubmitCallback(this, handler));
                }else {
                    String url = AppUtils.newBuilderFrom("/User/AddFeedback?token=").append(UserSession.getCurrentUser().getToken()).toString();
                    HttpRequest request = new HttpRequest(url);
                    request.headers.put(ApiClient.getHeaders());

                    //添加Body
                    String contentParam = mContentView.getText().toString();
                    request.params.put("content", contentParam);

                    request.execute(new ReportSubmitCallbackAlt(this, handler));
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void initData() {
        mContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button tracks emptiness only: whitespace counts as content, so "  " enables
                // it. Before the first edit it keeps whatever state the layout gives it.
                commitButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }
}
