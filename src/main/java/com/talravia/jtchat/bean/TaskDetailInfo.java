/*
 * Holds the full detail of one task: title, description, priority, the publisher, the person in
 * charge and the completer with their names and avatars, timing fields, and lists of approvers,
 * participants, labels, files and child tasks. Nearly every member is a plain accessor. The two
 * exceptions are the shared prioritys label table, indexed by priority, and
 * getTask_state2SelectState, which translates task_state into a different numbering. Unlike
 * TaskChildInfo, the class is not Serializable.
 */
package com.talravia.jtchat.bean;

import java.util.List;

public class TaskDetailInfo {
    /**
     * Labels indexed by priority (0, 1, 2). Indexing it with a value outside that range throws
     * ArrayIndexOutOfBoundsException. The array is static and not final, so it is shared by every
     * instance, and changing an element changes the label everywhere.
     */
    public static String[] prioritys = new String[]{"普通", "紧急", "非常紧急"};

    public int id;
    public String task_title;
    public String describe;
    public int priority;//紧急程度 //0：普通 1：紧急 2：非常紧急

    /**
     * Stored as an int, while charge_user and complete_user are longs, so its getter and setter
     * also use int.
     */
    public int publish_user;
    public long charge_user;
    public String charge_avatar;
    public String charge_name;
    public String publish_name;
    public String publish_avatar;

    /**
     * Values 0 to 4 are translated by getTask_state2SelectState; the field itself is never changed
     * by that method.
     */
    public int task_state;
    public String begin_time;
    public String end_time;
    public String complete_time;
    public long complete_user;
    public String complete_avatar;
    public String complete_name;

    public int task_no;

    public String publish_time;//任务创建时间
    public int task_time;//计划时长
    public int task_type;
    /**
     * These lists stay null until set. The getters return the same references, so changes made
     * through a returned list alter this object.
     */
    public List<TaskUserInfo> task_approvals;
    public List<TaskUserInfo> task_participants;
    public List<TaskLabelInfo> task_label;
    public List<TaskFileInfo> task_file;
    public List<TaskChildInfo> task_child;

    public String getBegin_time() {
        return begin_time;
    }

    public String getCharge_avatar() {
        return charge_avatar;
    }

    public String getCharge_name() {
        return charge_name;
    }

    public long getCharge_user() {
        return charge_user;
    }

    public String getComplete_avatar() {
        return complete_avatar;
    }

    public String getComplete_name() {
        return complete_name;
    }

    public String getComplete_time() {
        return complete_time;
    }

    public long getComplete_user() {
        return complete_user;
    }

    public String getDescribe() {
        return describe;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public String getPublish_avatar() {
        return publish_avatar;
    }

    public String getPublish_name() {
        return publish_name;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public int getPublish_user() {
        return publish_user;
    }

    public List<TaskUserInfo> getTask_approvals() {
        return task_approvals;
    }

    public List<TaskChildInfo> getTask_child() {
        return task_child;
    }

    public List<TaskFileInfo> getTask_file() {
        return task_file;
    }

    public List<TaskLabelInfo> getTask_label() {
        return task_label;
    }

    public int getTask_no() {
        return task_no;
    }

    public List<TaskUserInfo> getTask_participants() {
        return task_participants;
    }

    public int getTask_state() {
        return task_state;
    }

    /**
     * Reads task_state into a local of the same name and remaps it: 0→1, 1→2, 2→4, 3→0 and 4→3;
     * any other value is returned unchanged. For example, task_state 2 yields 4. Only the local is
     * reassigned, so the field keeps its original value.
     */
    public int getTask_state2SelectState() {
        int task_state = this.getTask_state();
        switch (task_state) {
            case 0:
                task_state = 1;
                break;
            case 1:
                task_state = 2;
                break;
            case 2:
                task_state = 4;
                break;
            case 3:
                task_state = 0;
                break;
            case 4:
                task_state = 3;
                break;
        }
        return task_state;
    }

    public int getTask_time() {
        return task_time;
    }

    public String getTask_title() {
        return task_title;
    }

    public int getTask_type() {
        return task_type;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public void setCharge_avatar(String charge_avatar) {
        this.charge_avatar = charge_avatar;
    }

    public void setCharge_name(String charge_name) {
        this.charge_name = charge_name;
    }

    public void setCharge_user(long charge_user) {
        this.charge_user = charge_user;
    }

    public void setComplete_avatar(String complete_avatar) {
        this.complete_avatar = complete_avatar;
    }

    public void setComplete_name(String complete_name) {
        this.complete_name = complete_name;
    }

    public void setComplete_time(String complete_time) {
        this.complete_time = complete_time;
    }

    public void setComplete_user(long complete_user) {
        this.complete_user = complete_user;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPublish_avatar(String publish_avatar) {
        this.publish_avatar = publish_avatar;
    }

    public void setPublish_name(String publish_name) {
        this.publish_name = publish_name;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setPublish_user(int publish_user) {
        this.publish_user = publish_user;
    }

    public void setTask_approvals(List<TaskUserInfo> task_approvals) {
        this.task_approvals = task_approvals;
    }

    public void setTask_child(List<TaskChildInfo> task_child) {
        this.task_child = task_child;
    }

    public void setTask_file(List<TaskFileInfo> task_file) {
        this.task_file = task_file;
    }

    public void setTask_label(List<TaskLabelInfo> task_label) {
        this.task_label = task_label;
    }

    public void setTask_no(int task_no) {
        this.task_no = task_no;
    }

    public void setTask_participants(List<TaskUserInfo> task_participants) {
        this.task_participants = task_participants;
    }

    public void setTask_state(int task_state) {
        this.task_state = task_state;
    }

    public void setTask_time(int task_time) {
        this.task_time = task_time;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }
}
