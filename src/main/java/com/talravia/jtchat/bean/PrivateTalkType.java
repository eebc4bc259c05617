/*
 * Codes 1 to 6 for private-talk signals: invite, accept, deny, cancel, hang up and heartbeat.
 */
package com.talravia.jtchat.bean;

public class PrivateTalkType {

    public static final int INVITE = 1;     //邀请
    public static final int ACCEPT = 2;     //接受
    public static final int DENY = 3;   //拒绝
    public static final int CANCEL = 4;  //取消
    public static final int HANGUP = 5;  //挂断
    public static final int HEARTBEAT = 6;      //心跳

}
