package app.monitor.core.util.memory;

import android.os.Debug;

import app.monitor.memory.compact.CompactSnapshot;

/**
 * Memory readings outside the sampling loop.
 */
public class MemoryUtils {

    /**
     * This process's PSS now, in megabytes like the full samples; null when the read came back
     * empty.
     */
    public static CompactSnapshot getCompactSnapshot() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        if (info.getTotalPss() == 0) {
            return null;
        }
        CompactSnapshot snapshot = new CompactSnapshot();
        snapshot.timestamp = System.currentTimeMillis();
        snapshot.totalPss = (short) (info.getTotalPss() / 1024);
        snapshot.dalvikPss = (short) (info.dalvikPss / 1024);
        return snapshot;
    }
}
