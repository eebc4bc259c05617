package com.talravia.fileviewer.tbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Shows an Office or text document in the TBS reader view, titled with the file name. A non-zero
 * noScreenshot keeps the window out of screenshots and recordings.
 */
public class TBSFileViewActivity extends AppCompatActivity implements TbsReaderView.ReaderCallback {
    public TbsReaderView readerView;

    public static void start(Context context, String path, int noScreenshot) {
        context.startActivity(new Intent(context, TBSFileViewActivity.class)
                .putExtra("path", path).putExtra("noScreenshot", noScreenshot));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("noScreenshot", 0) != 0) {
            // Set before any content is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        String path = getIntent().getStringExtra("path");
        // The path extra is required; the title is its last segment, e.g. report.docx.
        setTitle(new File(path).getName());
        readerView = new TbsReaderView(this, this);
        setContentView(readerView);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        // The reader's working files go under the app's cache directory.
        bundle.putString("tempPath", new File(getCacheDir(), "TbsReaderTemp").getPath());
        // The text after the last dot, e.g. docx for a/b/report.docx. A name without a dot gives
        // the whole path, since lastIndexOf returns -1.
        String extension = path.substring(path.lastIndexOf('.') + 1);
        // When preOpen refuses the extension, a toast shows and the screen closes.
        if (readerView.preOpen(extension, false)) {
            readerView.openFile(bundle);
        } else {
            Toast.makeText(this, "打开文件失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader when the screen goes.
        readerView.onStop();
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }
}
