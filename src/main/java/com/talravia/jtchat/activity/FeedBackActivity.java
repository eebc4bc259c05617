/*
 * Collects feedback text and optional images and posts them in one HTTP request. Images come from
 * a picker result (request code 1) and are shown in the image grid. On submit, each grid path that
 * is an existing regular file is attached. The commit button is enabled only while the text box is
 * not empty.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.talravia.http.model.HttpHeaders;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dalvanix.common.widget.imggridview.ImageGridView;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import app.ui.picker.PhotoAdapter;
import app.callback.ReportSubmitCallback;
import app.callback.ReportSubmitHandler;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.http.request.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.advise_edit)
    public EditText mContentView;
    public Button commitButton;

    @ViewInject(R.id.gv_img)
    public ImageGridView imageGridView;

    /**
     * The title-bar submit text and right icon are hidden and disabled; bt_commit is the control
     * that sends.
     */
    @Override
    public void initView() {
        mTitle.setText("意见反馈");
        mRightTv.setText("提交");
        mRightTv.setVisibility(View.GONE);
        mRight.setImageResource(R.mipmap.icon_common_enter);
        mRight.setVisibility(View.INVISIBLE);
        mRightTv.setEnabled(false);
        commitButton=findViewById(R.id.bt_commit);

        // The grid reports pick actions to PhotoListener and shows R.mipmap.ic_camera as its add
        // tile.
        imageGridView.setOnPickListener(new PhotoListener());
        imageGridView.setItemAnimator(null);
        imageGridView.setAddImgId(R.mipmap.ic_camera);
    }

    @OnClick(R.id.bt_commit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_commit:
                // The hint dialog is shown before the request is built; ReportSubmitHandler and
                // ReportSubmitCallback receive the outcome.
                showDialogHints();
                final ReportSubmitHandler feedBackHandler=new ReportSubmitHandler(FeedBackActivity.this);
                final List<File> fileList= new ArrayList<>();
                // Paths that no longer exist, or that point to a folder, are skipped, so a list
                // with none left sends no files.
                for(int i=0;i<imageGridView.getData().size();i++){
                    File file=new File(imageGridView.getData().get(i));
                    if(file.exists()&&file.isFile())fileList.add(file);
                }
                // The token goes in the query string, and the shared headers from ApiClient are
                // added as well.
                final String feedbackUrl = "/User/AddFeedback?token="
                        + UserSession.getCurrentUser().getToken();
                HttpRequest httpRequest= new HttpRequest(feedbackUrl);
                HttpHeaders headers=ApiClient.getHeaders();
                httpRequest.headers.put(headers);
                String content = mContentView.getText().toString();
                httpRequest.params.put("content",content);
                // All images go under the single "avatar" file parameter.
                httpRequest.params.putFileParams("avatar",fileList,null);
                httpRequest.execute(new ReportSubmitCallback(this,feedBackHandler));
                break;
        }
    }


    @Override
    public void initData() {
        mContentView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Called on every edit, so clearing the text disables the button again.
                commitButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only picker results with code 1 and RESULT_OK are read; others go straight to super.
        if (requestCode == 1 && resultCode==RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            LocalMedia media;
            for (int i = 0, l = selectList.size(); i < l; i++) {
                media = selectList.get(i);
                String path = null;
                // The compressed file is used when there is one; otherwise the real path is added.
                if(media.getCompressPath()==null){
                    path = media.getRealPath();
                    imageGridView.addImage(path);
                }else{
                    path = media.getCompressPath();
                    imageGridView.addImage(path);
                }
            }
        }
        // super runs after the images are added.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /** The photo grid's listener: the grid opens the picker and the preview from this screen. */
    public class PhotoListener implements PhotoAdapter.OnPhotoActionListener {
        /**
         * Exposes the enclosing activity to code that holds only the listener.
         */
        public final FeedBackActivity activity = FeedBackActivity.this;
    }
}
