/*
 * Carries an integer code and an optional payload of type T as one message object. The static
 * constants are the codes, grouped by their high byte; for example, all the conversation-list
 * codes fall between 0x0500 and 0x0509. Nothing here links a code to a payload type, so sender and
 * receiver have to agree on what getData holds for each code.
 */
package com.talravia.jtchat.bean;

/**
 * 事件传递实例
 *
 */

public class EventMessage<T> {

    public static final int TYPE_CHAT_ACTIVITY_REFRESH_LIST = 0x0801;
    public static final int TYPE_CHAT_ACTIVITY_REFRESH_USER = 0x0802;
    public static final int TYPE_CHAT_ACTIVITY_REFRESH_NEWMSG_PRIVATE = 0x0803;
    public static final int TYPE_CHAT_ACTIVITY_REFRESH_WITHDRAW_PRIVATE = 0x0804;
    @Deprecated
    public static final int TYPE_CHAT_ACTIVITY_REFRESH_MSG_READED_PRIVATE = 0x0805;
    public static final int TYPE_CHAT_ACTIVITY_REFRESH_MSG_UPDATE_PRIVATE = 0x0806;

    // 私聊视频
    public static final int TYPE_CHAT_PRIVATE_TALK_REFRESH_ITEM = 0x0807;
    public static final int TYPE_CHAT_PRIVATE_TALK_ADD_ITEM = 0x0808;
    public static final int TYPE_CHAT_PRIVATE_TALK_INVITE = 0x0809;

    public static final int TYPE_CHAT_PRIVATE_TALK_ACCEPT = 0x0811;
    public static final int TYPE_CHAT_PRIVATE_TALK_DENY = 0x0812;
    public static final int TYPE_CHAT_PRIVATE_TALK_HANGUP = 0x8010;


    public static final int TYPE_CHAT_CONTACT_LIST_REFRESH = 0x0300;
    public static final int TYPE_CHAT_CONTACT_LIST_REFRESH_NICKNAME = 0x0301;
    public static final int TYPE_CHAT_CONTACT_LIST_REFRESH_FROMLOCAL = 0x0302;
    public static final int TYPE_CHAT_CONTACT_LIST_REFRESH_HIDE = 0x0302;
    // 任务日志
    public static final int TYPE_TASK_TAB_REFRESH = 0x0100;
    public static final int TYPE_CHAT_TASKLOG_REFRESH = 0x0200;
    public static final int TYPE_CHAT_INVITATION_LIST_REFRESH = 0x0400;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH = 0x0500;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_NICKNAME = 0x0501;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_READED = 0x0502;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_SETTOP = 0x0503;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_DELETE = 0x0504;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_NEWMSG = 0x0506;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REFRESH_LOADLIST = 0x0507;
    public static final int TYPE_CHAT_CONVERSITIION_LIST_REMOVEALL_REFRESH = 0x0508;

    public static final int TYPE_CHAT_CONVERSITIION_CHECK_RECORD = 0x0509;
    public static final int TYPE_CHAT_MINE_REFRESH_VIEW = 0x0303;
    public static final int TYPE_CHAT_GROUP_LIST_REFRESH = 0x0701;

    public static final int TYPE_CHAT_MAIN_BOTTOM_MSGNUM_REFRESH = 0x0600;
    public static final int TYPE_CHAT_MAIN_BOTTOM_SET_SELECTED = 0x0601;

    /**
     * Accepts any int; nothing checks it against the constants above.
     */
    public int code;

    public T data;

    /**
     * Leaves data null, for messages where the code alone carries the meaning.
     */
    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, T data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Factory equivalents of the two constructors. They return the raw EventMessage type, so the
     * payload type isn't checked at compile time and the caller has to cast getData.
     */
    public static EventMessage obtain(int code) {
        return new EventMessage(code);
    }

    public static <T> EventMessage obtain(int code, T data) {
        return new EventMessage(code, data);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }


    /**
     * Prints the code in decimal; for example, TYPE_CHAT_ACTIVITY_REFRESH_LIST, 0x0801, shows as
     * code=2049, followed by the payload's own toString.
     */
    @Override
    public String toString() {
        return "EventMessage{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
