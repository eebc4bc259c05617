/*
 * Static helpers for device facts: vendor and ROM detection through system properties and the
 * build brand, the app's version name, a device identifier and the push service's client id. ROM
 * detection runs getprop through a shell process on the first isRomType call and caches the
 * resulting tag in static fields, so later checks only compare strings.
 */
package app.chat.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用于获取设备相关信息的工具类。
 */
public class DeviceUtils {

    /**
     * 判断当前设备是否是Huawei设备。
     *
     * @return 如果是Huawei设备则返回true，否则返回false。
     */
    public static boolean isHuaweiDevice() {
        // Reads Build.BRAND directly instead of the cached ROM tag, matching either of two brand
        // strings regardless of case.
        return Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor");
    }

    /**
     * 判断当前设备是否是MIUI设备。
     *
     * @return 如果是MIUI设备则返回true，否则返回false。
     */
    public static boolean isMiuiDevice() {
        // Like the OPPO and VIVO checks, this compares against the tag cached by isRomType.
        return isRomType("MIUI");
    }

    /**
     * 判断当前设备是否是OPPO设备。
     *
     * @return 如果是OPPO设备则返回true，否则返回false。
     */
    public static boolean isOppoDevice() {
        return isRomType("OPPO");
    }

    /**
     * 判断当前设备是否是VIVO设备。
     *
     * @return 如果是VIVO设备则返回true，否则返回false。
     */
    public static boolean isVivoDevice() {
        return isRomType("VIVO");
    }


    /**
     * romType is the cached tag, null until the first check; romPropValue is the value that
     * decided it: a property value, Build.DISPLAY, or "unknown".
     */
    public static String romType;
    public static String romPropValue;

    /**
     * 判断当前设备是否是指定的ROM类型。
     *
     * @param type 要比较的ROM类型。
     * @return 如果当前设备是指定的ROM类型则返回true，否则返回false。
     */
    public static boolean isRomType(String type) {
        if (romType != null) {
            return romType.equals(type);
        }
        // Each condition stores the probed value before testing it, and the first non-empty
        // property wins, so the order of the checks decides the tag when several are set.
        if (!TextUtils.isEmpty(romPropValue = getSystemProperty("ro.miui.ui.version.name"))) {
            romType = "MIUI";
        } else if (!TextUtils.isEmpty(romPropValue = getSystemProperty("ro.build.version.emui"))) {
            romType = "EMUI";
        } else if (!TextUtils.isEmpty(romPropValue = getSystemProperty("ro.build.version.opporom"))) {
            romType = "OPPO";
        } else if (!TextUtils.isEmpty(romPropValue = getSystemProperty("ro.vivo.os.version"))) {
            romType = "VIVO";
        } else if (!TextUtils.isEmpty(romPropValue = getSystemProperty("ro.smartisan.version"))) {
            romType = "SMARTISAN";
        } else {
            // With none of the properties set, Build.DISPLAY is searched case-insensitively for
            // FLYME. Failing that, the upper-cased manufacturer becomes the tag, so a manufacturer
            // "vivo" with no matching property still passes isVivoDevice.
            romPropValue = Build.DISPLAY;
            if (romPropValue.toUpperCase().contains("FLYME")) {
                romType = "FLYME";
            } else {
                romPropValue = "unknown";
                romType = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romType.equals(type);
    }

    /**
     * 获取应用的版本名称。
     *
     * @param context 上下文对象。
     * @return 应用的版本名称。
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the lookup fails; the versionName taken from PackageInfo is returned
        // as-is.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取系统属性的值。
     *
     * @param propName 要获取的系统属性名。
     * @return 系统属性的值。如果无法获取，则返回null。
     */
    public static String getSystemProperty(String propName) {
        // Returns the first line that getprop prints, or null when the process cannot be run or
        // read; isRomType treats null and empty results alike through TextUtils.isEmpty.
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            String message = "Unable to read prop " + propName;
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId2(Context context) {
        String deviceId;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            String log = AppUtils.newBuilderFrom("getDeviceId: ").append(e.getMessage()).toString();
            deviceId = null;
        }
        //if deviceId null or empty
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * This device's id with the push service, sent at log-in and compared with the device of a
     * "logged in elsewhere" notice.
     */
    public static String getDeviceClientId(Context context) {
        return PushServiceFactory.getCloudPushService().getDeviceId();
    }

    /**
     * Whether the settings offer to apply for cancelling the account.
     */
    public static boolean isCancellationSupported() {
        return true;
    }
}
