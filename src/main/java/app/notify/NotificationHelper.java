/*
 * Posts a built notification through the shared static manager, first assigning channel "1" on
 * Android O and later.
 */
package app.notify;

import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    /**
     * Must be assigned before notify is called, since notify uses it without a check.
     */
    public static NotificationManager manager;

    public static void notify(int id, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("1");
        }
        manager.notify(id, builder.build());
    }
}
