package com.talravia.jtchat.bean;

/**
 * A member mentioned with "@" in a group message: the user's id and the name shown after the "@".
 */
public class ATInfo {
    public long id;
    public String name;

    public ATInfo(GroupMember member) {
        this.id = member.getUser_id();
        this.name = member.getUser_nick_name();
    }

    /**
     * Built from a message, the mention points back at its sender, using the sender's id and name.
     */
    public ATInfo(Message message) {
        this.id = message.getFrom_user_id();
        this.name = message.getFrom_user_name();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
