package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Aliyun push SDK's entry point: init and the one cloud push service.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    /**
     * Does nothing in this stub; the SDK starts its push channel here.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
