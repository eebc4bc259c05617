/*
 * Groups int codes for content kinds, conversation kinds, calls, friend and group events, and two
 * negative values. Message compares its type field against TEXT, IMAGE, AUDIO, FILE, VIDEO,
 * LOCATION, VOICE_CALL and VIDEO_CALL. Values repeat across groups: AUDIO and CHAT are both 2,
 * FileHelpers and NOTIFY are both 6, and LOCATION and PRIVATE_TALK are both 7. A number therefore
 * only has meaning together with the field it was read from.
 */
package com.talravia.jtchat.bean;

public class MsgType {

    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int AUDIO=2;
    public static final int FILE=3;
    public static final int VIDEO=4;
    public static final int FileHelpers =6;
    public static final int DEVICELOGIN=100;

    public static final int CHAT = 2;
    public static final int SYSTEM_CHAT=1;
    public static final int GROUP_CHAT = 3;
    public static final int TASK_CHAT = 4;
    public static final int SYNCHRO = 5;
    public static final int NOTIFY = 6;
    public static final int LOCATION = 7;
    public static final int PRIVATE_TALK = 7;

    public static final int VOICE_CALL=8;
    public static final int VIDEO_CALL=9;

    public static final int FriendInvitation = 20;//邀请加为好友
    public static final int FriendAgree =21;//同意好友邀请
    public static final int FriendRefuse =22;//拒绝好友邀请
    public static final int FriendDelete =23;//删除好友
    public static final int JoinedGroup =24; //我被邀请入群了
    public static final int KickedGroup =25; //我被踢出群了
    public static final int DissolveGroup =26;//群解散
    public static final int WithdrawMessage =27; //撤回消息

    public static final int DIR_PRIVATE = -1;
    public static final int DIR_PRIVATE_TALK = -2;

}
