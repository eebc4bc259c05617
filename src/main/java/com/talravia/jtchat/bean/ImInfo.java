/*
 * Carries the settings for connecting to a message broker: its address, a login name and password,
 * a client id for this device, and the list of topics. getDevice_client_id turns a missing id into
 * an empty string, so its callers never get null. The other getters return their fields as stored,
 * including null.
 */
package com.talravia.jtchat.bean;

import java.io.Serializable;
import java.util.List;

public class ImInfo implements Serializable {

    public String broker_address;
    public String user_name;
    public String user_password;
    public String device_client_id;
    public List<String> list_topic;

    public String getBroker_address() {
        return broker_address;
    }

    public void setBroker_address(String broker_address) {
        this.broker_address = broker_address;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public String getDevice_client_id() {
        return device_client_id == null ? "" : device_client_id;
    }

    public void setDevice_client_id(String device_client_id) {
        this.device_client_id = device_client_id;
    }

    public List<String> getList_topic() {
        return list_topic;
    }

    public void setList_topic(List<String> list_topic) {
        this.list_topic = list_topic;
    }
}
