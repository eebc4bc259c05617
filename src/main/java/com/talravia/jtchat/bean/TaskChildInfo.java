/*
 * A Serializable holder for one sub-task: its id, title, due time and description, plus the user
 * who handles it and the handling state. getHandle_state_str turns that numeric state into a
 * display label; everything else is a plain accessor.
 */
package com.talravia.jtchat.bean;

import java.io.Serializable;

public class TaskChildInfo implements Serializable {
    public int id;
    /**
     * Starts as "" rather than null, so getTitle returns an empty string until a title is set.
     */
    public String title="";
    public String duetime;
    public String describe;
    /**
     * The default of -1 means no state has been received; getHandle_state_str shows it as an empty
     * label.
     */
    public int handle_state=-1;//0：进行中 1：待审核 2：已完成
    public String handle_name="";
    public String handle_avatar;
    public long handle_user;

    public String getDescribe() {
        return describe;
    }

    public String getDuetime() {
        return duetime;
    }

    public String getHandle_avatar() {
        return handle_avatar;
    }

    public String getHandle_name() {
        return handle_name;
    }

    public int getHandle_state() {
        return handle_state;
    }

    /**
     * Maps 0, 1 and 2 to the three labels in the order of the field's comment; for example,
     * handle_state 1 gives "待审核". Any other value, including the default -1, falls through to "".
     */
    public String getHandle_state_str() {
        String str = "";
        switch (handle_state){
            case 0:
                str = "进行中";
                break;
            case 1:
                str = "待审核";
                break;
            case 2:
                str = "已完成";
                break;
            default:
                break;
        }
        return str;
    }

    public long getHandle_user() {
        return handle_user;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDuetime(String duetime) {
        this.duetime = duetime;
    }

    public void setHandle_avatar(String handle_avatar) {
        this.handle_avatar = handle_avatar;
    }

    public void setHandle_name(String handle_name) {
        this.handle_name = handle_name;
    }

    public void setHandle_state(int handle_state) {
        this.handle_state = handle_state;
    }

    public void setHandle_user(long handle_user) {
        this.handle_user = handle_user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
