package app.device;

import common.util.ApiClient;

import app.monitor.core.api.record.Packable;

public class DeviceProfile implements Packable {
    public long timestamp;
    public int platform;
    public String model;
    public String brand;
    public int screenDensity;
    public int screenWidth;
    public int screenHeight;
    public int orientation;
    public int flags;

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public short getType() {
        return 513;
    }

    @Override
    public byte[] pack() {
        // Null strings are replaced in place so the length prefix and bytes can be written.
        if (this.model == null) {
            this.model = "";
        }

        if (this.brand == null) {
            this.brand = "";
        }
        // Each string is its byte count, then its bytes. Screen height and flags are
        // truncated to short, then widened back to int before encoding.
        byte bytes[] = ApiClient.concat(ApiClient.toBytes((short) this.platform), ApiClient.toBytes(this.model.getBytes().length), this.model.getBytes(), ApiClient.toBytes(this.brand.getBytes().length), this.brand.getBytes(), ApiClient.toBytes((short) this.screenDensity), ApiClient.toBytes((short) this.screenWidth), ApiClient.toBytes((int) (short) this.screenHeight), ApiClient.toBytes((short) this.orientation), ApiClient.toBytes((int) (short) this.flags));

        return bytes;

    }
}
