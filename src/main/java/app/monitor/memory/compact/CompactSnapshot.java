/*
 * Plain holder of one sample's timestamp and two PSS values, read by CompactMemoryPacket.
 */
package app.monitor.memory.compact;

public class CompactSnapshot {
    public long timestamp;
    public short totalPss;
    public short dalvikPss;
}
