/*
 * A chat message row stored in a database table through LitePal, which is also Serializable so a
 * whole message can be passed between components. Fields marked ignore are runtime-only caches and
 * UI flags that are never written to the table. The reading helpers derive views from the stored
 * columns: getContent_for_check_dcrptyed decrypts TEXT content once and caches it, getFileMsgBody
 * and getFileMsgBodyForTemp parse JSON content for file-like types, and getATIdList parses extend
 * as a list of ids. getTime lazily derives a sortable long from create_time, and the static parse
 * relies on it to order lists. All type checks compare the type field with MsgType codes.
 */
package com.talravia.jtchat.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.chat.data.crypto.MessageDecryptor;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

@SuppressWarnings("all")
public class Message extends LitePalSupport implements Serializable {

    /**
     * The column carries a unique constraint, so two stored rows cannot share a guid; when no
     * value is given, the column default is "unknown".
     */
    @Column( defaultValue = "unknown", unique = true)
    public String guid;
    public int message_type;
    /**
     * Content kind, compared against the MsgType content codes by getTypeCanForward,
     * getTypeIsCall, getTypeIsFile and getTypeIsNeedDcrptyed.
     */
    public int type;
    public String title;//标题
    public String content;//内容
    /**
     * ignore = true keeps this flag and the cached text below out of the table, so a message
     * loaded from storage starts with no cached plaintext and is decrypted again on first read.
     */
    @Column(ignore = true)
    public boolean isContentDcrptyed = false;
    @Column(ignore = true)
    public String contentDcrptyed;//解密内容
    /**
     * The named constants for these codes are in MsgSendStatus.
     */
    public int sentStatus;//状态： 0：草稿 1：发送中 2：发送失败 3：已发送
    /**
     * getATIdList reads this as a JSON array of user ids.
     */
    public String extend;  //消息扩展字段
    public long senderId;
    public long targetId;
    public long from_user_id;     //谁发的消息
    public String from_user_avatar;     //消息发送者头像
    public String from_user_name; //消息发送者名字
    public long group_id;  //群聊（任务）的id
    public String device_id;//消息发送方 终端设备号
    public String group_name;   //群聊（任务）的名字
    public String group_avatar;
    public String create_time;
    public long time;//为了方便排序存储的一个long的时间
    public int from_client_type;

    public boolean isreaddel;
    public boolean isfilemsgforward;
    public boolean msgnotdisturb; // 是否消息免打扰
    /**
     * Exposed as a boolean: getIs_private treats only 1 as true, and setIs_private stores true as
     * 1 and false as 0.
     */
    public int is_private;          //(此消息是否私聊)    1  为私聊
    @Column(ignore = true)
    public boolean isShowTime;
    @Column(ignore = true)
    public FileMsgBody fileMsgBody;//json

    @Column(ignore = true)
    public boolean isReadDelLocal;
    @Column(ignore = true)
    public String oldGuid;

    @Column(ignore = true)
    public boolean isCallAddNum;

    /**
     * Sorts the given list in place by ascending getTime() and returns that same list. getTime
     * fills a zero time from create_time, so sorting also stores derived times on the messages.
     * Collections.sort is stable, so messages with equal times keep their incoming order; for
     * example, a, b and c with times 5, 3 and 5 come out as b, a, c.
     */
    public static List<Message> parse(List<Message> chatMsgs ) {
        Collections.sort(chatMsgs, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // The long difference is only tested for its sign, because casting it to the int
                // that compare returns could truncate it and flip the order.
                if (o1.getTime() - o2.getTime() > 0)
                    return 1;
                if (o1.getTime() - o2.getTime() < 0)
                    return -1;
                return 0;
            }
        });
        return chatMsgs;
    }

    /**
     * Returns a fresh empty list when extend is null or empty. Otherwise Gson decodes extend as a
     * JSON array of longs, so "[101,205]" gives [101, 205]; malformed JSON makes Gson throw.
     */
    public List<Long> getATIdList() {
        List<Long> atIdList = new ArrayList<>();
        if (!TextUtils.isEmpty(extend)) {
            // The anonymous TypeToken subclass carries the List<Long> element type to Gson; with a
            // raw List class, Gson would fill the list with Double values.
            atIdList = new Gson().fromJson(extend, new TypeToken<List<Long>>() {
            }.getType());
        }
        return atIdList;
    }

    public String getContent() {
        // Maps null to "", so callers such as the Gson parsing below always receive a string.
        return content == null ? "" : content;
    }

    public String getContentDcrptyed() {
        return contentDcrptyed;
    }

    /**
     * For TEXT messages, the content is decrypted once through MessageDecryptor, and the result is
     * cached in contentDcrptyed with the flag set, so later calls skip decryption. Other types
     * return content as stored, which can be null here because the field is read directly rather
     * than through getContent.
     */
    public String getContent_for_check_dcrptyed() {
        // The cache is cleared only through setContentDcrptyed(false); setContent leaves it in
        // place, so changed content is decrypted afresh only after that call.
        if (isContentDcrptyed) {
            return contentDcrptyed;
        }
        if (getTypeIsNeedDcrptyed()) {
            this.contentDcrptyed = MessageDecryptor.decrypt(content);
            isContentDcrptyed = true;
            return contentDcrptyed;
        } else {
            return content;
        }
    }

    /**
     * Parses create_time with the same pattern that setSentTime writes and returns epoch millis;
     * unlike getTime, it neither caches the result nor touches the time field.
     */
    public long getCreat_Time() {
        return DateUtils.parseDate(getCreate_time(), "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getExtend() {
        return extend;
    }

    /**
     * For file-kind types (see getTypeIsFile), a new FileMsgBody is parsed from the JSON content
     * on every call; any other type gets an empty FileMsgBody. getFileMsgBodyForTemp parses only
     * once.
     */
    public FileMsgBody getFileMsgBody() {
        if(getTypeIsFile()){
            return new Gson().fromJson(getContent(), FileMsgBody.class);
        }else {
            return new FileMsgBody();
        }
    }

    /**
     * Parses once and keeps the result in fileMsgBody; the cached object is returned while it is
     * non-null, even if content or type change afterwards.
     */
    public FileMsgBody getFileMsgBodyForTemp() {
        if (fileMsgBody!=null){
            return fileMsgBody;
        }
        if(getTypeIsFile()){
            this.fileMsgBody = new Gson().fromJson(getContent(), FileMsgBody.class);
        }else {
            this.fileMsgBody = new FileMsgBody();
        }
        return this.fileMsgBody;
    }

    public int getFrom_client_type() {
        return from_client_type;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public long getFrom_user_id() {
        return from_user_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public String getGroup_avatar() {
        return group_avatar;
    }

    public long getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGuid() {
        return guid;
    }

    public boolean getIs_private() {
        return is_private == 1 ? true : false;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getOldGuid() {
        return oldGuid;
    }

    public long getSenderId() {
        return senderId;
    }

    /**
     * Compares senderId with the id of UserSession.getCurrentUser(); a null current user would
     * throw NullPointerException here.
     */
    public boolean getSenderId_is_mine() {
        return senderId == UserSession.getCurrentUser().getId();
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public long getTargetId() {
        return targetId;
    }

    /**
     * A zero time is filled in here from create_time.
     */
    public long getTime() {
        // The parsed value is written back, so create_time is parsed only while time is still 0; a
        // later setSentTime changes create_time but not an already filled time.
        if (time == 0)
            time = DateUtils.parseMinuteTime(getCreate_time());
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Text, image, file and video can be forwarded; audio, location and call messages cannot.
     */
    public boolean getTypeCanForward(){
        if (type == MsgType.VIDEO || type == MsgType.FILE ||
                type == MsgType.IMAGE || type == MsgType.TEXT){
            return true;
        }else {
            return false;
        }
    }

    public boolean getTypeIsCall(){
        if (type == MsgType.VOICE_CALL || type == MsgType.VIDEO_CALL){
            return true;
        }else {
            return false;
        }
    }

    /**
     * These five kinds carry a JSON FileMsgBody in content, which both FileMsgBody getters rely
     * on.
     */
    public boolean getTypeIsFile() {//判断是否为文件类消息
        if (type == MsgType.VIDEO || type == MsgType.AUDIO || type == MsgType.FILE ||
                type == MsgType.IMAGE || type == MsgType.LOCATION) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getTypeIsNeedDcrptyed() {
        // Only TEXT content goes through MessageDecryptor; every other type is read as stored.
        if (type == MsgType.TEXT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCallAddNum() {
        return isCallAddNum;
    }

    public boolean isContentDcrptyed() {
        return isContentDcrptyed;
    }

    public boolean isIsfilemsgforward() {
        return isfilemsgforward;
    }

    public boolean isIsreaddel() {
        return isreaddel;
    }

    public boolean isMsgnotdisturb() {
        return msgnotdisturb;
    }

    public boolean isReadDelLocal() {
        return isReadDelLocal;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setCallAddNum(boolean callAddNum) {
        isCallAddNum = callAddNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets only the cache flag. With true and no text set, getContent_for_check_dcrptyed returns
     * whatever contentDcrptyed holds, possibly null.
     */
    public void setContentDcrptyed(boolean contentDcrptyed) {
        isContentDcrptyed = contentDcrptyed;
    }

    public void setContentDcrptyed(String contentDcrptyed) {
        this.contentDcrptyed = contentDcrptyed;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFrom_client_type(int from_client_type) {
        this.from_client_type = from_client_type;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public void setFrom_user_id(long from_user_id) {
        this.from_user_id = from_user_id;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public void setGroup_avatar(String group_avatar) {
        this.group_avatar = group_avatar;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private?1:0;
    }

    public void setIsfilemsgforward(boolean isfilemsgforward) {
        this.isfilemsgforward = isfilemsgforward;
    }

    public void setIsreaddel(boolean isreaddel) {
        this.isreaddel = isreaddel;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setMsgnotdisturb(boolean msgnotdisturb) {
        this.msgnotdisturb = msgnotdisturb;
    }

    public void setOldGuid(String oldGuid) {
        this.oldGuid = oldGuid;
    }

    public void setReadDelLocal(boolean readDelLocal) {
        isReadDelLocal = readDelLocal;
    }

    public void setSenderId(long sendId) {
        senderId = sendId;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setSentTime(long sentTime) {
        // Writes create_time from epoch millis in the pattern that getCreat_Time parses. The time
        // field is left unchanged, so it must also be set when the message has to sort by this
        // moment.
        create_time = DateUtils.formatDateMillis(sentTime, "yyyy-MM-dd HH:mm:ss");
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The JSON-like text is built by plain concatenation, so null fields print as null. The
        // decrypted text and several runtime flags such as isShowTime are not included.
        return "{\"guid\":\"" + guid + '\"' +
                ", \"message_type\":" + message_type +
                ", \"type\":" + type +
                ", \"title\":\"" + title + '\"' +
                ", \"content\":\"" + content + '\"' +
                ", \"isContentDcrptyed\":" + isContentDcrptyed +
                ", \"sentStatus\":" + sentStatus +
                ", \"extend\":\"" + extend + '\"' +
                ", \"senderId\":" + senderId +
                ", \"targetId\":" + targetId +
                ", \"from_user_id\":" + from_user_id +
                ", \"from_user_avatar\":\"" + from_user_avatar + '\"' +
                ", \"from_user_name\":\"" + from_user_name + '\"' +
                ", \"group_id\":" + group_id +
                ", \"device_id\":\"" + device_id + '\"' +
                ", \"group_name\":\"" + group_name + '\"' +
                ", \"group_avatar\":\"" + group_avatar + '\"' +
                ", \"create_time\":\"" + create_time + '\"' +
                ", \"time\":" + time +
                ", \"isreaddel\":" + isreaddel +
                ", \"isfilemsgforward\":" + isfilemsgforward +
                ", \"msgnotdisturb\":" + msgnotdisturb +
                '}';
    }

    public String tolog() {
        // Puts guid and raw content ahead of the toString text, so both values appear twice in one
        // log line.
        return guid + "   " + content + "  " + toString();
    }
}
