/*
 * Holds a task participant's id, name and avatar, built by pairing user ids with contact records.
 */
package com.talravia.jtchat.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskUserInfo {
    public int id;
    public String user_avatar;
    public String user_name;
    public long user_id;

    /**
     * Pairs the lists by index, taking user_id from userIds and the name and avatar from the
     * contact at the same position; ids 7 and 9 with contacts A and B give two entries. Lists of
     * different sizes yield an empty list, and id is left at 0.
     */
    public static List<TaskUserInfo> parse(List<Long> userIds, List<Contact> userID){
        List<TaskUserInfo> userInfos = new ArrayList<>();
        if (userIds.size() != userID.size()){
            return userInfos;
        }
        int length = userIds.size();
        for (int i = 0; i < length; i++) {
            TaskUserInfo userInfo = new TaskUserInfo();
            userInfo.setUser_id(userIds.get(i));
            userInfo.setUser_avatar(userID.get(i).getUser_avatar());
            userInfo.setUser_name(userID.get(i).getUser_name());
            userInfos.add(userInfo);
        }
        return userInfos;
    }
    public int getId() {
        return id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
