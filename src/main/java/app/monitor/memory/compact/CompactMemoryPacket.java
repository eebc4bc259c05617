/*
 * Packs a CompactSnapshot into a fixed 12-byte Packable payload: the snapshot timestamp, totalPss,
 * then dalvikPss, each converted by ApiClient.toBytes and copied back to back, with srcPos moved
 * on by each returned array's length. The packet's own timestamp comes from the constructor
 * argument, kept apart from the snapshot's.
 */
package app.monitor.memory.compact;

import common.util.ApiClient;

import app.monitor.core.api.record.Packable;

public class CompactMemoryPacket implements Packable {
    public byte[] data;
    public long timestamp;

    public CompactMemoryPacket(long Timestamp, CompactSnapshot snapshot) {
        this.timestamp = Timestamp;
        this.data = new byte[12];
        int srcPos = 0;
        byte[] TBytes = ApiClient.toBytes(snapshot.timestamp);
        System.arraycopy(TBytes, 0, this.data, srcPos, TBytes.length);
        srcPos += TBytes.length;
        byte[] P1Bytes = ApiClient.toBytes(snapshot.totalPss);
        System.arraycopy(P1Bytes, 0, this.data, srcPos, P1Bytes.length);
        srcPos += P1Bytes.length;
        byte[] P2Bytes = ApiClient.toBytes(snapshot.dalvikPss);
        System.arraycopy(P2Bytes, 0, this.data, srcPos, P2Bytes.length);
        srcPos += P2Bytes.length;
    }

    @Override
    public short getType() {
        // Type code that tells this layout apart from FullMemoryPacket's 515.
        return (short) 514;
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
