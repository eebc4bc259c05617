package com.talravia.jtchat.view.preview;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a previewed picture (url or local path) to the phone's gallery, under Pictures/jtchat.
 */
public class ImageSaver {

    /**
     * A local picture is copied as it is, a remote one fetched through Glide's cache first; the
     * work runs in the background and the result is told in a toast.
     */
    public static void saveImage(final Activity activity, final String url) {
        // The download uses Glide's blocking get(), which must not run on the main thread.
        new Thread(() -> {
            boolean saved;
            try {
                // A path that exists on disk is copied as it is; anything else is taken as a url
                // and fetched, or read from cache, by Glide.
                File source = new File(url).exists() ? new File(url)
                        : Glide.with(activity.getApplicationContext()).asFile().load(url).submit().get();
                saved = copyToGallery(activity, source);
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            final String message = saved ? "图片已保存到相册" : "保存失败";
            // Toasts must be shown on the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }).start();
    }

    /**
     * From Android 10 through the MediaStore into Pictures/jtchat; before that as a file in that
     * folder, then scanned into the gallery.
     */
    public static boolean copyToGallery(Activity activity, File source) throws Exception {
        // A millisecond timestamp keeps the names of successive saves apart; the name always ends
        // in .jpg, whatever the source format.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        OutputStream out;
        File target = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/jtchat");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert gives null when the MediaStore refuses the row; nothing is written then.
            if (uri == null) {
                return false;
            }
            out = activity.getContentResolver().openOutputStream(uri);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jtchat");
            // The result is ignored: if the folder cannot be made, the FileOutputStream below
            // throws.
            dir.mkdirs();
            target = new File(dir, name);
            out = new FileOutputStream(target);
        }
        // The stream is closed here, whichever branch opened it.
        try (InputStream in = new FileInputStream(source); OutputStream o = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                o.write(buffer, 0, read);
            }
        }
        // Only a file written directly needs a scan; a MediaStore row is already in the gallery.
        if (target != null) {
            MediaScannerConnection.scanFile(activity, new String[]{target.getPath()}, null, null);
        }
        return true;
    }
}
