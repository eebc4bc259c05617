package app.chat.core.helper;

import android.content.pm.PackageManager;

import com.talravia.jtchat.MyApplication;

/**
 * Tells whether an app is installed on the phone, by its package name.
 */
public class PackageChecker {

    public static boolean isInstalled(String packageName) {
        try {
            // Flags 0 only checks presence. NameNotFoundException means the package is not
            // installed.
            MyApplication.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
