package app.notify;

import android.app.NotificationManager;
import android.os.Build;

import e.j.d.e_2;

public class NotificationHelper {
    public static NotificationManager manager;

    /**
     * Static manager must be assigned before the first call, or this throws a
     * NullPointerException.
     */
    public static void notify(int id, e_2 builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.I = "1";
        }
        manager.notify(id, builder.a());
    }
}
