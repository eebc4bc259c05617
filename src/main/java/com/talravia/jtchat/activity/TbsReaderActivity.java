/*
 * Shows a document in a Tencent TBS reader view. initData reads the fileName and filePath extras
 * and sets the title, adds the reader to the rl_layout container, and opens the file only when
 * preOpen accepts its extension. onDestroy stops the reader.
 */
package com.talravia.jtchat.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

/**
 * 查看文档的通用方法都在这里了
 */
public class TbsReaderActivity extends BaseActivity implements TbsReaderView.ReaderCallback{

    public TbsReaderView readerView;
    /**
     * Scratch folder under external storage, passed to the reader in the bundle.
     */
    public String tempPath = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

    public String filePath;
    public String fileName;

    public FrameLayout container;
    @Override
    public void initView() {
        mTitle.setText("文件查看");
        mRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // readerView is created in initData, which runs before the activity can be destroyed here.
        readerView.onStop();
    }

    @Override
    public void initData() {
        fileName = getIntent().getStringExtra("fileName");
        filePath = getIntent().getStringExtra("filePath");

        // For names containing ".xlsx", the title is cut at the first dot: "q1.data.xlsx" becomes
        // "q1".
        if(fileName.contains(".xlsx")){
            String title=fileName.substring(0,fileName.indexOf("."));
            mTitle.setText(title);
        }else{
            mTitle.setText(fileName);
        }
        readerView = new TbsReaderView(this, this);
        container=findViewById(R.id.rl_layout);
        container.addView(readerView);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempPath);
        if (readerView == null) {
            readerView = new TbsReaderView(this, this);
        }

        String extension = "";
        // The extension is the text after the last dot, without the dot: "a/b.docx" gives "docx",
        // and a path without a dot gives "".
        String value = filePath;
        if (!TextUtils.isEmpty(value)) {
            int lastIndex = value.lastIndexOf('.');
            if (lastIndex > -1) {
                extension = value.substring(lastIndex + 1);
            }
        }

        // preOpen reports whether the reader supports this extension; if not, a toast is shown
        // instead.
        boolean result = readerView.preOpen(extension, false);
        if (result) {
            readerView.openFile(bundle);
        }else{
            showToastMessage("打开文件失败");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_view;
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }
}
