/*
 * Persists one row of the conversation list through LitePal. A row holds the target id and message
 * type, the unread count, a mention flag, the last-message time, title, avatar and name, an unsent
 * draft, and the pin, do-not-disturb and exit-delete switches. setCreate_time keeps the text time
 * and the numeric time field in step. The decrypted-title flag and text live only in memory.
 */
package com.talravia.jtchat.bean;

import android.text.TextUtils;

import app.chat.helper.DateUtils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Conversation extends LitePalSupport {

    public int message_type;

    public long target;

    public int unread;

    /**
     * 是否@自己（1 是）
     */
    public int isAT;

    /**
     * 消息发送的时间
     */
    public String create_time;

    /**
     * Milliseconds parsed from create_time with the pattern yyyy-MM-dd HH:mm:ss. Only
     * setCreate_time updates this value, so assigning create_time directly leaves it stale.
     */
    public long time;

    public String title;
    
    public String avatar;

    public String name;

    /**
     * 临时保存正在编辑还未发送的消息，作为最后一条消息显示
     */
    public String tempSaveMsg;

    /**
     * 最后一条群聊消息是谁发送的
     *
     */
    public String nameOfGroupMemberFrom;

    /**
     * NoDB 标题是否已解密
     */
    @Column(ignore = true)
    public boolean isTitleDcrypted = false;

    /**
     * NoDB 解密后的标题
     *
     */
    @Column(ignore = true)
    public String titleDcrypted;

    public boolean isMsgTop;

    public boolean isExitDelMsg;

    public boolean isMsgNotDisturb;

    @Column(defaultValue = "0")
    public int is_hide;


    public String getAvatar() {
        return avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * For message_type 3 the conversation is never reported hidden, whatever is_hide holds; for
     * any other type, only the value 1 means hidden.
     */
    public boolean getIs_hide() {
        return message_type == 3 ? false : is_hide == 1;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getName() {
        return name;
    }

    public String getNameOfGroupMemberFrom() {
        return nameOfGroupMemberFrom;
    }

    /**
     * Derived on every call from create_time through DateUtils.parseMinuteTime, independently of
     * the stored time field.
     */
    public long getSentTime() {
        return DateUtils.parseMinuteTime(getCreate_time());
    }

    public long getTarget() {
        return target;
    }

    public String getTempSaveMsg() {
        return tempSaveMsg;
    }

    /**
     * True when the draft is null or has no characters.
     */
    public boolean getTempSaveMsgIsEmpty() {
        return TextUtils.isEmpty(tempSaveMsg);
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDcrypted() {
        return titleDcrypted;
    }

    public int getUnread() {
        return unread;
    }

    @SuppressWarnings("unused")
    public int isAT() {
        return isAT;
    }

    public boolean isExitDelMsg() {
        return isExitDelMsg;
    }

    public boolean isMsgNotDisturb() {
        return isMsgNotDisturb;
    }

    public boolean isMsgTop() {
        return isMsgTop;
    }

    /**
     * Turns the int isAT into a boolean, with only 1 counting as true.
     */
    public boolean isShowAT() {
        return isAT == 1;
    }

    public boolean isTitleDcrypted() {
        return isTitleDcrypted;
    }

    public void setAT(int isAT) {
        this.isAT = isAT;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Stores the text and at once parses it into time, so the argument has to follow yyyy-MM-dd
     * HH:mm:ss for both fields to agree.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
        this.time = DateUtils.parseDate(create_time, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public void setExitDelMsg(boolean exitDelMsg) {
        isExitDelMsg = exitDelMsg;
    }

    public void setIs_hide(int is_hide) {
        this.is_hide = is_hide;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setMsgNotDisturb(boolean msgNotDisturb) {
        isMsgNotDisturb = msgNotDisturb;
    }

    public void setMsgTop(boolean msgTop) {
        isMsgTop = msgTop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameOfGroupMemberFrom(String nameOfGroupMemberFrom) {
        this.nameOfGroupMemberFrom = nameOfGroupMemberFrom;
    }

    public void setTarget(long target) {
        this.target = target;
    }

    public void setTempSaveMsg(String tempSaveMsg) {
        this.tempSaveMsg = tempSaveMsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleDcrypted(String titleDcrypted) {
        this.titleDcrypted = titleDcrypted;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * This overload, taking a boolean, sets the decrypted flag, while the String overload above
     * stores the decrypted text. LitePal ignores both fields, so after a load from the database
     * the flag is false and the text null until they are set again.
     */
    public void setTitleDcrypted(boolean TitleDcrypted) {
        isTitleDcrypted = TitleDcrypted;
    }
}
