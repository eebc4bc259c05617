/*
 * Holds one task as delivered by the server, with public snake_case fields read and written
 * through plain getters and setters. Task labels arrive as JSON text in task_label and are decoded
 * on first request into task_label_list, which then serves as a cache. getRole turns the four
 * membership flags into a bracketed role label. Instances are Serializable, so a whole task can be
 * passed between components.
 */
package com.talravia.jtchat.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization also carries the cached task_label_list, whose TaskLabelInfo elements implement
 * Serializable too.
 */
public class TaskInfo implements Serializable {
    public int id;
    public int task_type;
    public String task_title;
    public int publish_user;
    public String publish_time;
    public String begin_time;
    public String end_time;
    public int task_state;
    public int priority;
    public String describe;
    public int unfinished;
    /**
     * is_charge, is_approval, is_partake and is_sponsor are flags read by getRole, where only the
     * value 1 counts as set; 0, 2 or any other number means the role is absent.
     */
    public int is_charge;
    public int is_approval;
    public int is_partake;
    public int is_sponsor;
    public int task_no;
    public int task_time;
    public int charge_user;
    public int approval_user;
    public String approval_time;
    public String approval_content;
    public String charge_name;
    public String charge_avatar;
    /**
     * Raw JSON array of label objects; it is decoded only when getTask_label_list is called while
     * task_label_list is still null.
     */
    public String task_label;
    /**
     * Decoded form of task_label, filled lazily or directly through setTask_label_list; once it is
     * non-null, task_label is no longer consulted.
     */
    public List<TaskLabelInfo> task_label_list;

    public String getApproval_content() {
        return approval_content;
    }

    public String getApproval_time() {
        return approval_time;
    }

    public int getApproval_user() {
        return approval_user;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getCharge_avatar() {
        return charge_avatar;
    }

    public String getCharge_name() {
        return charge_name;
    }

    public int getCharge_user() {
        return charge_user;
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

    public int getIs_approval() {
        return is_approval;
    }

    public int getIs_charge() {
        return is_charge;
    }

    public int getIs_partake() {
        return is_partake;
    }

    public int getIs_sponsor() {
        return is_sponsor;
    }

    public int getPriority() {
        return priority;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public int getPublish_user() {
        return publish_user;
    }

    public List<TaskLabelInfo> getTask_label_list() {
        // A non-null list is returned as is, so later changes to task_label are not reflected; if
        // decoding yields null, for example when task_label is null, the decode is tried again on
        // the next call.
        if (task_label_list == null){
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds TaskLabelInfo objects rather than generic maps; malformed JSON makes Gson
            // throw JsonSyntaxException.
            List<TaskLabelInfo> tempList = new Gson().fromJson(task_label, new TypeToken<List<TaskLabelInfo>>() {
            }.getType());
            task_label_list = tempList;
        }
        return task_label_list;
    }

    public int getTask_no() {
        return task_no;
    }

    public int getTask_state() {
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

    public int getUnfinished() {
        return unfinished;
    }

    public void setApproval_content(String approval_content) {
        this.approval_content = approval_content;
    }

    public void setApproval_time(String approval_time) {
        this.approval_time = approval_time;
    }

    public void setApproval_user(int approval_user) {
        this.approval_user = approval_user;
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

    public void setCharge_user(int charge_user) {
        this.charge_user = charge_user;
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

    public void setIs_approval(int is_approval) {
        this.is_approval = is_approval;
    }

    public void setIs_charge(int is_charge) {
        this.is_charge = is_charge;
    }

    public void setIs_partake(int is_partake) {
        this.is_partake = is_partake;
    }

    public void setIs_sponsor(int is_sponsor) {
        this.is_sponsor = is_sponsor;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setPublish_user(int publish_user) {
        this.publish_user = publish_user;
    }

    /**
     * Replaces the cached list; passing null makes the next getTask_label_list call decode
     * task_label again.
     */
    public void setTask_label_list(List<TaskLabelInfo> task_label_list) {
        this.task_label_list = task_label_list;
    }

    public void setTask_no(int task_no) {
        this.task_no = task_no;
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

    public void setUnfinished(int unfinished) {
        this.unfinished = unfinished;
    }

    /**
     * Appends a word for each flag equal to 1 in a fixed order (charge, approval, partake,
     * sponsor), then closes the bracket; for example is_charge = 1 and is_sponsor = 1 give "[ 负责
     * 发起 ]".
     */
    public String getRole() {
        String temp = "[";
        if (is_charge == 1) {
            temp = temp + " 负责";
        }
        if (is_approval == 1) {
            temp = temp + " 审核";
        }
        if (is_partake == 1) {
            temp = temp + " 参与";
        }
        if (is_sponsor == 1) {
            temp = temp + " 发起";
        }
        temp = temp + " ]";
        // With no flag set the text is exactly "[ ]", and the empty string is returned in its
        // place.
        if (temp.equals("[ ]")){
            return "";
        }
        return temp;
    }
}
