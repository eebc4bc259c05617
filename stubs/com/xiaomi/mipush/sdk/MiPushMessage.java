package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the MiPush SDK's message (pass-through or notification).
 */
public class MiPushMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
