package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for CompressHelper's default compressor: decodes the picture with a sample size down
 * towards 720x960, scales it to fit that box, turns it upright by its EXIF orientation and writes
 * it as JPEG at quality 80 into the cache dir.
 */
public class CompressHelper {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static volatile CompressHelper instance;

    private final File destinationDir;

    private CompressHelper(Context context) {
        destinationDir = new File(context.getCacheDir(), "CompressHelper");
    }

    public static CompressHelper getDefault(Context context) {
        if (instance == null) {
            synchronized (CompressHelper.class) {
                if (instance == null) {
                    instance = new CompressHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** The compressed copy of the file; the file itself if it cannot be decoded or written. */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / options.outWidth, (float) MAX_HEIGHT / options.outHeight));
        int sample = 1;
        while (options.outWidth / (sample * 2) >= options.outWidth * scale
                && options.outHeight / (sample * 2) >= options.outHeight * scale) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        Matrix matrix = new Matrix();
        float fit = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
        matrix.postScale(fit, fit);
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException ignored) {
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(destinationDir, (dot > 0 ? name.substring(0, dot) : name) + ".jpeg");
        destinationDir.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            return file;
        }
        return out;
    }
}
