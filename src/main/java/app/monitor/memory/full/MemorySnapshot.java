package app.monitor.memory.full;

/**
 * One sample in MB as MemoryMonitorPlugin fills it, stamped in wall-clock milliseconds.
 */
public class MemorySnapshot {
    public int dalvikPss;
    public int nativePss;
    public long timestamp;
    public int totalPss;
}
