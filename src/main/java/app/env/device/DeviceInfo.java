package app.env.device;

import android.os.Build;

/**
 * Facts about the device the plugins check before choosing how to read something.
 */
public class DeviceInfo {
    public static final SystemInfo system = new SystemInfo();

    public static class SystemInfo {
        public int sdkVersion() {
            return Build.VERSION.SDK_INT;
        }
    }
}
