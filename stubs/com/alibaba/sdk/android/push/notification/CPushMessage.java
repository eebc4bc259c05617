package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's pass-through message.
 */
public class CPushMessage {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
