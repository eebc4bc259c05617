/*
 * Named codes for a message's send state, matching the 0–3 states noted on Message.sentStatus.
 */
package com.talravia.jtchat.bean;

public class MsgSendStatus {

    /**
     * 0：草稿 1：发送中 2：发送失败 3：已发送
     */

    public static final int DEFAULT = 0;
    public static final int SENDING = 1;
    public static final int FAILED = 2;
    public static final int SENT = 3;

}
