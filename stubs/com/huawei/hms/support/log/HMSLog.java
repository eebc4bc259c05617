package com.huawei.hms.support.log;

import android.util.Log;

/**
 * Stand-in for the HMS SDK's logger: writes to the platform log.
 */
public class HMSLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
