package telescope.plugin.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread of the APM: init's post task, the memory sampling and the report
 * cycle all run on its handler.
 */
public class BackgroundThread {
    public static final Handler handler;

    static {
        // Tasks posted to the handler run one at a time, in post order, on this one thread.
        HandlerThread thread = new HandlerThread("telescope");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
