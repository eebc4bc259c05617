package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK's cloud push service. No push server is reached: register
 * answers with a device id made on this device (kept in SharedPreferences), bind and unbind
 * answer success. Nothing is ever delivered by it.
 */
public class CloudPushService {

    private static final String PREFS = "cloud_push_service";
    private static final String DEVICE_ID = "device_id";

    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID, deviceId).apply();
        }
        callback.onSuccess(deviceId);
    }

    /** The id register made; null before it. */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The account is ignored here and success always follows; the SDK binds it on the push server
     * and can answer through onFailed.
     */
    public void bindAccount(String account, CommonCallback callback) {
        callback.onSuccess("success");
    }

    public void unbindAccount(CommonCallback callback) {
        callback.onSuccess("success");
    }
}
