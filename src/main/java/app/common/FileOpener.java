package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talravia.fileviewer.tbs.TBSFileViewActivity;

import java.io.File;

import app.core.document.PdfViewer;
import app.view.misc.utils.ActivityUtils;

/**
 * Opens a local file. Normally another app shows it: the one the phone chooses for its mime type,
 * given a FileProvider uri with read permission. When the chat forbids screenshots (noScreenshot
 * non-zero) the file stays in the app's own viewers, whose windows are kept out of screenshots.
 */
public class FileOpener {

    public static void open(Context context, String path, int noScreenshot) {
        // Example: "a/Report.PDF" gives "pdf"; a path without a dot is taken whole.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (noScreenshot != 0) {
            if (extension.equals("pdf")) {
                PdfViewer.open(context, Uri.fromFile(new File(path)), noScreenshot);
            } else {
                TBSFileViewActivity.start(context, path, noScreenshot);
            }
            return;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // NEW_TASK lets a non-activity context start it; the read grant lets the other app open
        // the FileProvider uri.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ActivityUtils.getUriForFile(context, path), mimeType == null ? "*/*" : mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
