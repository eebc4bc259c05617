package app.report;

import common.util.ApiClient;

import app.monitor.core.api.record.Packable;

import app.monitor.memory.compact.CompactSnapshot;
import app.monitor.memory.full.LatestSnapshot;
import app.monitor.memory.full.MemorySnapshot;
import app.monitor.core.util.memory.MemoryUtils;

public class AppInfoRecord implements Packable {

    public long time;
    public String name;
    public String extra;
    public MemorySnapshot sessionInfo;
    public CompactSnapshot deviceInfo;



    /**
     * Null name or extra become empty strings so pack() can measure and write them.
     */
    public AppInfoRecord(long ts, String name, String extra) {
        this.time = ts;
        if (name == null) {
            name = "";
        }

        this.name = name;
        if (extra == null) {
            extra = "";
        }

        this.extra = extra;
        // Uses the most recent memory snapshot when one exists; otherwise a placeholder with -1
        // PSS values marks the data as unavailable.
        MemorySnapshot latest = LatestSnapshot.latest;
        if (latest != null) {
            this.sessionInfo = latest;
        } else {
            this.sessionInfo = new MemorySnapshot();
            this.sessionInfo.timestamp = ts;
            this.sessionInfo.dalvikPss = -1;
            this.sessionInfo.nativePss = -1;
            this.sessionInfo.totalPss = -1;
        }

        // Same fallback for the compact snapshot: -1 values flag missing device memory data.
        CompactSnapshot compact = MemoryUtils.getCompactSnapshot();
        if (compact != null) {
            this.deviceInfo = compact;
        } else {
            this.deviceInfo = new CompactSnapshot();
            this.deviceInfo.timestamp = ts;
            this.deviceInfo.totalPss = -1;
            this.deviceInfo.dalvikPss = -1;
        }
    }

    @Override
    public long getTimestamp() {
        return this.time;
    }

    @Override
    public byte[] pack() {
        // Layout: name length and bytes, extra length and bytes, then session total, native and
        // dalvik PSS, then device total and dalvik PSS.
        return ApiClient.concat(ApiClient.toBytes(this.name.getBytes().length), this.name.getBytes(), ApiClient.toBytes(this.extra.getBytes().length), this.extra.getBytes(), ApiClient.toBytes(this.sessionInfo.totalPss), ApiClient.toBytes(this.sessionInfo.nativePss), ApiClient.toBytes(this.sessionInfo.dalvikPss), ApiClient.toBytes(this.deviceInfo.totalPss), ApiClient.toBytes(this.deviceInfo.dalvikPss));
    }

    @Override
    public short getType() {
        return 263;
    }


}
