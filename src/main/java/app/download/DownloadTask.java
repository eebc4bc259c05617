/*
 * Holds one download's URL, target path and progress, plus a Handler that turns status messages
 * into effects: code 10 passes progress to the DownloadServer, 11 shows a success toast and may
 * launch the package installer, and 12 reports failure. Whatever sends these messages must fill
 * progressInfo first, since the handler reads it only when each message arrives.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvanix.common.download.DownloadServer;

import java.io.File;

import app.R;
import app.util.AppUtils;

import app.view.misc.utils.ActivityUtils;

public class DownloadTask {
    public Handler handler;
    public DownloadListener listener;
    public DownloadProgress progressInfo;
    public String url;
    public String filePath;

    public DownloadTask(String url, String outPath, String fileName, DownloadListener listener) {
        String fp = AppUtils.newBuilderFrom(outPath).append(File.separatorChar).append(fileName).toString();

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // 下载完成，提示并按需安装
                    case 11: {
                        // Each branch casts listener to DownloadServer.TaskListener to reach its
                        // server, so a listener of any other type fails with ClassCastException
                        // once a message arrives.
                        DownloadServer server = ((DownloadServer.TaskListener) DownloadTask.this.listener).server;
                        Toast.makeText(server,
                                String.format(server.getText(R.string.format_download_success).toString(),
                                        progressInfo.file.getPath()), Toast.LENGTH_SHORT).show();
                        if (server.autoInstall) {
                            Context context = server.getBaseContext();
                            String path = progressInfo.file.getPath();
                            try {
                                // A blank or missing path ends handling silently, with no install
                                // attempt and no failure toast.
                                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // NEW_TASK allows the installer to be started from a context that
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= 24) {
                                    // On API 24 and later the installer is granted read access to
                                    // the URI it is handed.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                intent.setDataAndType(ActivityUtils.getUriForFile(context, path),
                                        "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "安装失败，请重新下载", Toast.LENGTH_LONG).show();
                            } catch (Error e) {
                                e.printStackTrace();
                                Toast.makeText(context, "安装失败，请重新下载", Toast.LENGTH_LONG).show();
                            }
                        }
                        return;
                    }
                    // 下载进度更新
                    case 10:
                        AppUtils.newBuilderFrom("handleMessage:2 ").append(progressInfo.progress).toString();
                        // progress is sent with a maximum of 100, so it is expected as a whole
                        // percentage; the long is narrowed to int.
                        DownloadServer.updateProgress(((DownloadServer.TaskListener) DownloadTask.this.listener).server,
                                (int) progressInfo.progress, 100, progressInfo);
                        return;
                    // 下载失败
                    case 12:
                        AppUtils.newBuilderFrom("handleMessage:1 ").append(progressInfo.error.getMessage()).toString();
                        DownloadServer.onDownloadFailed(((DownloadServer.TaskListener) DownloadTask.this.listener).server);
                        return;
                }
            }
        };

        this.listener = listener;
        // Created after the handler, which works because the handler reads this field only when a
        // message is handled.
        progressInfo = new DownloadProgress();
        this.url = url;
        filePath = fp;
        // Fallback name: the URL's last slash-separated part, or file_ plus the current millis
        // when the URL has no slash, e.g. a/b/app.apk gives app.apk.
        if (fp == null) {
            String[] parts = url.split("/");
            filePath = new StringBuilder()
                    .append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath())
                    .append(parts.length == 1 ? AppUtils.newBuilderFrom("file_").append(System.currentTimeMillis()).toString()
                            : parts[parts.length - 1]).toString();
        }
    }
}
