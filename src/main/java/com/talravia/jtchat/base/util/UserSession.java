/*
 * Holds the logged-in user and IM info in static fields and mirrors them as fastjson text in the
 * USER_LOGIN_ID preferences. Setting either value to null stores an empty string. The getters
 * never return null; they substitute a fresh empty object instead. Wall-clock and elapsed times
 * captured at class load give a current time that ignores later device clock changes.
 */
package com.talravia.jtchat.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.bean.ImInfo;
import com.talravia.jtchat.bean.User;

public class UserSession {
    public static User currentUser;
    public static ImInfo imInfo;
    /**
     * Both times are captured when the class loads, and getServerTime relies on their being taken
     * together.
     */
    public static long appStartWallTime = System.currentTimeMillis();
    public static long appStartElapsed = SystemClock.elapsedRealtime();

    /**
     * Clears memory only; the saved preference strings stay as they are.
     */
    public static void clearSession() {
        currentUser = null;
        imInfo = null;
    }

    public static User getCurrentUser() {
        if (currentUser == null) {
            // Returns a new User on each call, so changes made to it are not kept.
            return new User();
        }
        return currentUser;
    }

    public static ImInfo getImInfo() {
        if (imInfo == null) {
            return new ImInfo();
        }
        return imInfo;
    }

    public static void setImInfo(ImInfo imInfo) {
        UserSession.imInfo = imInfo;
        if(UserSession.imInfo != null) {
            UserSession.putPref(MyApplication.appContext, "USER_LOGIN_ID", "USER_LOGIN_MQTT_INFO", JSON.toJSONString(UserSession.imInfo));
        } else {
            UserSession.putPref(MyApplication.appContext, "USER_LOGIN_ID", "USER_LOGIN_MQTT_INFO", "");
        }
    }

    static public void saveUser(Context context, User user) {
        if (user != null) {
            putPref(context, "USER_LOGIN_ID", "USER_LOGIN_INFO", JSON.toJSONString(user).toString());
        } else {
            putPref(context, "USER_LOGIN_ID", "USER_LOGIN_INFO", "");
        }
    }

    /**
     * Behaves the same as saveUser(context, currentUser).
     */
    static public void persistCurrentUser(Context context) {
        if (currentUser != null) {
            putPref(context, "USER_LOGIN_ID", "USER_LOGIN_INFO", JSON.toJSONString(currentUser).toString());
        } else {
            putPref(context, "USER_LOGIN_ID", "USER_LOGIN_INFO", "");
        }
    }

    static public String getSavedUserJson(Context context) {
        // Returns "" when nothing was saved or the saved user was cleared.
        return context.getSharedPreferences("USER_LOGIN_ID", Context.MODE_PRIVATE).getString("USER_LOGIN_INFO", "");
    }

    public static boolean isFirstLaunch(Context context) {
        String value = null;
        value = context.getSharedPreferences("SET_ISFIREST_ID", Context.MODE_PRIVATE).getString("SET_ISFIREST_KEY_ID", "");
        if (value == null || value.equals("")) {
            return true;
        }
        return false;
    }

    public static long getServerTime() {
        // For example, if the app started at wall time W, then 5000 ms of elapsed time later this
        // returns W + 5000, even if the device clock changed in between.
        return appStartWallTime + (SystemClock.elapsedRealtime() - appStartElapsed);
    }

    /*-------------------Help Methods-------------------*/

    public static void putPref(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

}
