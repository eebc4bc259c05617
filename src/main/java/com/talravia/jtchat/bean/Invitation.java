/*
 * Holds one invitation from another user, stored through LitePal and serializable. It keeps that
 * user's details, the verification message, an int state and the creation time. convertToUser
 * builds a User from the sender's fields, taking the nickname through getUser_nick and therefore
 * its fallback.
 */
package com.talravia.jtchat.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class Invitation extends LitePalSupport implements Serializable {

    public int id;
    public long user_id;
    public String user_name;
    public String user_avatar;
    public String user_nick;
    public String user_mobile;
    public int user_type_id;
    public int user_sex;
    public String verify_content;
    public int state;
    public String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * Falls back to the mobile number when no nickname is set.
     */
    public String getUser_nick() {
        // Only null triggers the fallback, so an empty nickname is returned as an empty string.
        // With both the nickname and the mobile null, the method returns null.
        return user_nick == null ? user_mobile : user_nick;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public int getUser_type_id() {
        return user_type_id;
    }

    public String getVerify_content() {
        return verify_content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public void setUser_type_id(int user_type_id) {
        this.user_type_id = user_type_id;
    }

    public void setVerify_content(String verify_content) {
        this.verify_content = verify_content;
    }

    public User convertToUser() {
        // Copies avatar, name, nickname, mobile, user id and sex. The invitation's own id, state,
        // user type, verification text and time are not carried over.
        User user = new User();
        user.setAvatar(getUser_avatar());
        user.setName(getUser_name());
        user.setNick_name(getUser_nick());
        user.setMobile(getUser_mobile());
        user.setId(getUser_id());
        user.setSex(getUser_sex());
        return user;
    }
}
