/*
 * Packs a MemorySnapshot into a fixed 20-byte Packable payload, which MemoryMonitorPlugin sends
 * after each successful sample. Fields go in the order timestamp, totalPss, nativePss, dalvikPss.
 * That order differs from the declaration order in MemorySnapshot, so a reader must follow this
 * one. Each value is converted by ApiClient.toBytes and copied at srcPos, which then moves on by
 * that array's length.
 */
package app.monitor.memory.full;

import common.util.ApiClient;

import app.monitor.core.api.record.Packable;

public class FullMemoryPacket implements Packable {
    public byte[] data;
    public long timestamp;

    public FullMemoryPacket(long timestamp, MemorySnapshot snapshot) {
        // The send time, taken apart from snapshot.timestamp, so the two can differ by a few
        // milliseconds.
        this.timestamp = timestamp;
        this.data = new byte[20];
        int srcPos = 0;
        byte[] TBytes = ApiClient.toBytes(snapshot.timestamp);
        System.arraycopy(TBytes, 0, this.data, srcPos, TBytes.length);
        srcPos += TBytes.length;
        byte[] P1Bytes = ApiClient.toBytes(snapshot.totalPss);
        System.arraycopy(P1Bytes, 0, this.data, srcPos, P1Bytes.length);
        srcPos += P1Bytes.length;
        byte[] P2Bytes = ApiClient.toBytes(snapshot.nativePss);
        System.arraycopy(P2Bytes, 0, this.data, srcPos, P2Bytes.length);
        srcPos += P2Bytes.length;
        byte[] P3Bytes = ApiClient.toBytes(snapshot.dalvikPss);
        System.arraycopy(P3Bytes, 0, this.data, srcPos, P3Bytes.length);
        srcPos += P3Bytes.length;
    }

    @Override
    public short getType() {
        // Type code that marks this four-field layout, as against the compact packet's 514.
        return (short) 515;
    }

    @Override
    public byte[] pack() {
        return this.data;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
