package telescope.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log of the telescope framework; lines whose android.util.Log priority is below logLevel are
 * dropped.
 */
public class TelescopeLog {
    /**
     * The default 1 is below Log.VERBOSE (2), so no line is dropped; 6 would keep only errors.
     */
    public static int logLevel = 1;

    public static void warn(String tag, String... messages) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, TextUtils.join(" ", messages));
        }
    }

    public static void error(String tag, String... messages) {
        if (Log.ERROR >= logLevel) {
            Log.e(tag, TextUtils.join(" ", messages));
        }
    }
}
