package com.dalvanix.common.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.io.File;

import app.R;
import app.chat.helper.HttpFileDownloader;
import app.download.DownloadListener;
import app.download.DownloadProgress;
import app.download.DownloadTask;

/**
 * Downloads the update APK (the "url" extra) in the background into the app's own Download folder,
 * shows the progress in a notification, and through its DownloadTask tells the end and installs
 * the APK (autoInstall). It stops itself when the download ends.
 */
public class DownloadServer extends Service {
    /**
     * Every update uses this id, so there is only ever one download notice.
     */
    public static final int NOTICE_ID = 0x444;
    public boolean autoInstall = true;
    public NotificationManager manager;
    public NotificationCompat.Builder builder;

    /** The DownloadTask's listener: the service that runs it. */
    public static class TaskListener implements DownloadListener {
        public final DownloadServer server;

        public TaskListener(DownloadServer server) {
            this.server = server;
        }
    }

    public static void start(Context context, String url) {
        context.startService(new Intent(context, DownloadServer.class).putExtra("url", url));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later shows no notification without a channel. Low importance keeps
            // the updates silent. Creating an existing channel does nothing.
            manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        }
        // OnlyAlertOnce keeps the repeated progress updates quiet. Ongoing keeps the notice from
        // being swiped away while the download runs.
        builder = new NotificationCompat.Builder(this, "download").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("正在下载新版本").setOnlyAlertOnce(true).setOngoing(true);
    }

    /**
     * The file is named by the last part of the url. Progress reaches the task's handler as code 10
     * once per percent, the end as 11 with progressInfo.file set, a failure as 12 with
     * progressInfo.error set.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system never restarts this with a null intent.
        String url = intent.getStringExtra("url");
        // The app's private files folder, so no storage permission is needed.
        String dir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS).getPath();
        // e.g. ".../app-release.apk" gives "app-release.apk". A url ending in '/' gives an empty
        // name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        final DownloadTask task = new DownloadTask(url, dir, name, new TaskListener(this));
        // Shows 0% at once, before the first callback.
        updateProgress(this, 0, 100, task.progressInfo);
        new HttpFileDownloader().download(url, dir, name, new HttpFileDownloader.DownloadCallback() {
            @Override
            public void onProgress(long current, long total, int percent) {
                // Byte counts are updated on every callback, even when the percent is unchanged.
                task.progressInfo.downloadedBytes = current;
                task.progressInfo.totalBytes = total;
                // Messages go out only when the percent changes, so there are at most about 101
                // however many chunks arrive.
                if (percent != task.progressInfo.progress) {
                    task.progressInfo.progress = percent;
                    task.handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onComplete() {
                task.progressInfo.file = new File(task.filePath);
                task.handler.sendEmptyMessage(11);
                // After the progress messages still queued, or they would show the notice again.
                task.handler.post(() -> {
                    manager.cancel(NOTICE_ID);
                    stopSelf();
                });
            }

            @Override
            public void onError(Exception e) {
                task.progressInfo.error = e;
                task.handler.sendEmptyMessage(12);
                // Posted so it runs after message 12 is handled. The notice is not cancelled here,
                // so a failure shown on it stays after the service stops.
                task.handler.post(() -> stopSelf());
            }
        });
        // If the process is killed, the download is not restarted.
        return START_NOT_STICKY;
    }

    public static void updateProgress(DownloadServer server, int progress, int max, DownloadProgress info) {
        // The text always reads as a percent, so max is expected to be 100.
        server.builder.setProgress(max, progress, false).setContentText(progress + "%");
        server.manager.notify(NOTICE_ID, server.builder.build());
    }

    public static void onDownloadFailed(DownloadServer server) {
        // A zero max removes the bar. Not ongoing, so the user can swipe the failure away.
        server.builder.setProgress(0, 0, false).setOngoing(false).setContentTitle("下载失败").setContentText("请重新下载");
        server.manager.notify(NOTICE_ID, server.builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
