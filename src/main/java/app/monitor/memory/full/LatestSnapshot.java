/*
 * Shares the newest sample across threads; it is null until the first sample and again after any
 * failed read.
 */
package app.monitor.memory.full;

public class LatestSnapshot {
    public static volatile MemorySnapshot latest = null;
}
