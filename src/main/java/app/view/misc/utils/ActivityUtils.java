package app.view.misc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import java.io.File;

import common.util.ApiClient;

/**
 * Static screen, unit and system helpers shared by the screens and dialogs.
 */
public class ActivityUtils {

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        // e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // e.g. 14 sp at density 3 and font scale 1.15 gives 48.3 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The text size scaled by the user's font scale, in pixels.
     */
    public static float applyTextSize(Context context, float size) {
        return sp2px(context, size);
    }

    public static int getScreenWidth(Context context) {
        // Width for the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Content Uri of a file, shared through the app's FileProvider.
     */
    public static Uri getUriForFile(Context context, String path) {
        // The authority must match a provider declared in the manifest, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.talravia.jtchat.provider", new File(path));
    }

    public static String formatSize(long size) {
        return ApiClient.formatFileSize(size);
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this lists only the app's own services. MAX_VALUE means no cap.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an activity of this class is the top or the base of one of the app's tasks.
     */
    public static boolean isActivityRunning(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5 only the app's own tasks are listed. Activities in the middle of a task
        // are not checked.
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(Integer.MAX_VALUE)) {
            if ((info.topActivity != null && info.topActivity.getClassName().equals(cls.getName()))
                    || (info.baseActivity != null && info.baseActivity.getClassName().equals(cls.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fingerprint hardware is present and at least one finger is enrolled.
     */
    public static boolean isFingerprintSupported(Context context) {
        // FingerprintManager exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fm = context.getSystemService(FingerprintManager.class);
        // fm is null on devices without a fingerprint service.
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }
}
