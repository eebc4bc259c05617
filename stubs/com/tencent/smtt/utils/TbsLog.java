package com.tencent.smtt.utils;

import android.util.Log;

/**
 * Stand-in for the Tencent TBS log: writes to the platform log.
 */
public class TbsLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
