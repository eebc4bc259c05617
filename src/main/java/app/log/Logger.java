package app.log;

import android.util.Log;

import java.io.Serializable;

import telescope.log.LogUtils;

/**
 * Debug lines of the APM plugins, printed only in the telescope's debug mode.
 */
public class Logger {

    public static void d(String tag, Serializable... parts) {
        if (!LogUtils.debug) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (Serializable part : parts) {
            line.append(part).append(' ');
        }
        Log.d(tag, line.toString().trim());
    }
}
