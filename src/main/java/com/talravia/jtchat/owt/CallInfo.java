/*
 * Serializable holder for one call's details: each side's name, avatar and call id, the room,
 * start and end timestamps, and flags for answered, in-progress, voice-only and tempIsCall. Every
 * field is public and also has a plain getter and setter, so callers may use either. The float
 * window reads onlyVoice to choose its layout, and it subtracts baseStartTime from
 * SystemClock.elapsedRealtime() for its call timer.
 */
package com.talravia.jtchat.owt;

import java.io.Serializable;

public class CallInfo implements Serializable {

    public long baseEndTime;
    /**
     * The float window timer treats this as a SystemClock.elapsedRealtime() value, so a start time
     * taken from another clock gives a meaningless elapsed time.
     */
    public long baseStartTime;

    public long getBaseEndTime() {
        return baseEndTime;
    }

    public void setBaseEndTime(long baseEndTime) {
        this.baseEndTime = baseEndTime;
    }

    public long getBaseStartTime() {
        return baseStartTime;
    }

    public void setBaseStartTime(long baseStartTime) {
        this.baseStartTime = baseStartTime;
    }

    public String getMineAvatar() {
        return mineAvatar;
    }

    public void setMineAvatar(String mineAvatar) {
        this.mineAvatar = mineAvatar;
    }

    public String getMineCallID() {
        return mineCallID;
    }

    public void setMineCallID(String mineCallID) {
        this.mineCallID = mineCallID;
    }

    public String getMineName() {
        return mineName;
    }

    public void setMineName(String mineName) {
        this.mineName = mineName;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public String getTargetCallId() {
        return targetCallId;
    }

    public void setTargetCallId(String targetCallId) {
        this.targetCallId = targetCallId;
    }

    public String getTartgetName() {
        return tartgetName;
    }

    public void setTartgetName(String tartgetName) {
        this.tartgetName = tartgetName;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
    }

    public boolean isOnCalling() {
        return onCalling;
    }

    public void setOnCalling(boolean onCalling) {
        this.onCalling = onCalling;
    }

    public String mineAvatar;
    public String mineCallID;
    public String mineName;
    public String room;
    public String targetAvatar;
    public String targetCallId;
    public String tartgetName;
    public boolean isAnswer;
    public boolean onCalling;
    /**
     * When true, the float window shows only the voice icon and timer at wrap-content size; when
     * false, it shows the small video renderer instead.
     */
    public boolean onlyVoice;

    public boolean isOnlyVoice() {
        return onlyVoice;
    }

    public void setOnlyVoice(boolean onlyVoice) {
        this.onlyVoice = onlyVoice;
    }

    public boolean isTempIsCall() {
        return tempIsCall;
    }

    public void setTempIsCall(boolean tempIsCall) {
        this.tempIsCall = tempIsCall;
    }

    public boolean tempIsCall;
}
