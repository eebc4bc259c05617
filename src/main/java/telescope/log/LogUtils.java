package telescope.log;

import android.util.Log;

/**
 * Error log of the telescope framework; debug is the init's debug mode.
 */
public class LogUtils {
    public static boolean debug;

    /**
     * Always logs at error priority, whatever TelescopeLog.logLevel is.
     */
    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
