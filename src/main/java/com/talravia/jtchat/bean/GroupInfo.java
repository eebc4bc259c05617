/*
 * Holds one chat group as a LitePal row that can also be serialized and shown in an indexed list.
 * The do-not-disturb, pin-to-top, availability and hidden flags are stored as ints and read back
 * as booleans that are true only for the value 1. Membership and admin status are plain booleans.
 * The sortLetters string is the list's index key and also its sort key. convertToUser turns the
 * group into a User marked with the group-chat type.
 */
package com.talravia.jtchat.bean;

import app.view.misc.index.model.Indexable;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class GroupInfo extends LitePalSupport implements Serializable, Indexable {

    public long id;
    public long group_id;
    public boolean is_join;
    public boolean is_admin;
    public String name;
    public String introl;
    public String user_nick_name;
    public String avatar;
    /**
     * Stored as 0 or 1. setIs_not_disturb only ever writes those two values, and getIs_not_disturb
     * treats any other value as false.
     */
    public int is_not_disturb;
    public int is_top;
    public int user_count;
    /**
     * setIs_available stores any int as given. A value such as 2 is kept, but getIs_available then
     * reports false, because only 1 counts as true.
     */
    public int is_available;
    public String code;

    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    /**
     * Falls back to {@code id} when no group id is set.
     */
    public long getGroup_id() {
        return group_id == 0 ? id : group_id;
    }

    public long getId() {
        return id;
    }

    public String getIntrol() {
        return introl;
    }

    public boolean getIs_available() {
        return is_available == 1;
    }

    public boolean getIs_hide()
    {
        return is_hide == 1;
    }

    public boolean getIs_not_disturb() {
        return is_not_disturb == 1;
    }

    public boolean getIs_top() {
        return is_top == 1;
    }

    public String getName() {
        return name;
    }

    public int getUser_count() {
        return user_count;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public boolean isIs_join() {
        return is_join;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntrol(String introl) {
        this.introl = introl;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_available(int is_available) {
        this.is_available = is_available;
    }

    public void setIs_hide(int is_hide)
    {
        this.is_hide = is_hide;
    }

    public void setIs_join(boolean is_join) {
        this.is_join = is_join;
    }

    public void setIs_not_disturb(boolean is_not_disturb) {
        this.is_not_disturb = is_not_disturb ? 1 : 0;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top ? 1 : 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    /**
     * getIndex and getSortLetters return the same sortLetters field, so one call to setSortLetters
     * changes both. Both return null until the field is set.
     */
    @Override
    public String getIndex() {
        return sortLetters;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
    public String sortLetters;
    /**
     * LitePal gives the column a default of 0, so a row stored without a value reads as not hidden
     * through getIs_hide.
     */
    @Column(defaultValue = "0")
    public int is_hide;

    public User convertToUser() {
        // Only name, avatar and id are copied into the User, plus the chat type. Membership, flags
        // and counts are not carried over.
        User user = new User();
        user.setName(name);
        user.setAvatar(avatar);
        user.setId(group_id);
        // 3 marks a group chat
        user.setChat_type(3);
        return user;
    }
}
