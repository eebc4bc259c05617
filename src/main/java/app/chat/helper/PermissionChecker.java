/*
 * Reports whether the app may start activities from the background, asking vendor-specific sources
 * only on API 29 and later. On Xiaomi it calls AppOpsManager.checkOpNoThrow through reflection. On
 * vivo it queries a vivo content provider for this package's row. Every path without a definite
 * answer returns true: other brands, older API levels, a null cursor, a missing row and any
 * exception.
 */
package app.chat.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import app.util.AppUtils;

public class PermissionChecker {
    static {
        Build.MANUFACTURER.toLowerCase();
    }

    public static boolean isBackgroundStartAllowed(Context context) {
        StringBuilder builder = AppUtils.newBuilderFrom("hasBackgroundStart: ");
        builder.append(Build.BRAND);
        builder.append("   ");
        builder.append(Build.MODEL);
        builder.toString();
        if (Build.VERSION.SDK_INT >= 29) {
            if (Build.BRAND.toLowerCase().contains("xiaomi")) {
                AppOpsManager ops = (AppOpsManager) context.getSystemService("appops");
                try {
                    // Xiaomi-specific app op for starting activities from the background
                    Class cls = ops.getClass();
                    // Integer.TYPE selects the primitive int overload. The op is allowed only when
                    // the returned mode is 0, which AppOpsManager defines as MODE_ALLOWED.
                    return ((Integer) cls.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(ops, new Object[]{Integer.valueOf(10021), Integer.valueOf(Process.myUid()), context.getPackageName()})).intValue() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else if (Build.BRAND.toLowerCase().contains("vivo")) {
                String packageName = context.getPackageName();
                try {
                    Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), (String[]) null, "pkgname = ?", new String[]{packageName}, (String) null);
                    if (cursor == null) {
                        return true;
                    }
                    if (cursor.moveToFirst()) {
                        // A currentstate of 0 means allowed; any other value means denied.
                        int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                        cursor.close();
                        return currentState == 0;
                    }
                    cursor.close();
                    return true;
                } catch (Throwable e2) {
                    // After a failure, control falls through to the final return true.
                    e2.printStackTrace();
                }
            } else if (Build.BRAND.toLowerCase().contains("vivo")) {
            }
        }
        return true;
    }
}
