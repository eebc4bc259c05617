/*
 * Stores one contact both as a LitePal table row and as a Serializable object, combining the other
 * user's profile (id, name, mobile, sex, avatar) with per-friend chat settings such as pinning,
 * do-not-disturb and a private-chat password. Several flags are held as ints but read back as
 * booleans, and for those only the value 1 counts as true. Most string getters turn null into an
 * empty string, while getFriend_nick falls back to the user name instead. getIndex hands
 * sortLetters to the Indexable contract, and convertToUser copies a few fields into a new User.
 */
package com.talravia.jtchat.bean;

import android.text.TextUtils;

import app.view.misc.index.model.Indexable;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Contact extends LitePalSupport implements Serializable, Indexable {

    /**
     * Declared unique with a default of 0 in the LitePal table, the same as user_id further down.
     */
    @Column(defaultValue = "0", unique = true)
    public long id;

    public String create_time;

    /**
     * Stored as an int but exposed as a boolean. getIs_del reads only 1 as true, and setIs_del
     * writes 1 or 0, so any other stored value reads as not deleted.
     */
    @Column(defaultValue = "0")
    public int is_del;

    /**
     * 是否隐藏（1 隐藏）
     */
    @Column(defaultValue = "0")
    public int is_hide;

    /**
     * 是否是好友
     */
    @Column(defaultValue = "1")
    public boolean is_friend;

    /**
     * Read and written only as a raw int through getIs_black and setIs_black, with no boolean
     * conversion like is_del and is_hide have.
     */
    public int is_black;

    /**
     * 是否星标好友
     */
    public int is_star;

    /**
     * 1是
     */
    public int topmsg;

    /**
     * 0不开启
     */
    public int msgnotdisturb;

    /**
     * 好友备注昵称
     */
    public String friend_nick;
    /**
     * 屏幕截图
     */
    public int noscreenshots;
    /**
     * 聊天记录是否允许转发
     */
    public int isfilemsgforward;
    /**
     * 是否开启私聊密码(0:不开启，1开启)
     */
    public int isopensspwd;
    /**
     * 私聊密码
     */
    public String sspwd;
    /**
     * 是否自我销毁(0 :不自毁 )
     */
    public int iszwsb;
    /**
     * 是否允许退出销毁(0不开启，1开启)
     */
    public int isexitdelmsg;
    /**
     * 消息是否阅后删除（1 是）
     */
    public int isreaddel;
    /**
     * 聊天屏幕是否启用
     */
    public int isenablescreen;
    /**
     * 用户id
     */
    @Column(defaultValue = "0", unique = true)
    public long user_id;

    /**
     * 用户名
     */
    public String user_name;

    /**
     * 用户电话
     */
    public String user_mobile;

    /**
     * 用户性别
     */
    public int user_sex;

    /**
     * 用户头像
     */
    public String user_avatar;

    /**
     * 首字母
     */
    public String sortLetters;

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the friend nickname when it has text. A null or empty nickname falls back to the raw
     * user_name, so the result can still be null when both are unset; getUser_name, by contrast,
     * turns null into an empty string.
     */
    public String getFriend_nick() {
        if (TextUtils.isEmpty(friend_nick)) {
            return user_name;
        }
        return friend_nick;
    }

    public int getIsenablescreen() {
        return isenablescreen;
    }

    public int getIsexitdelmsg() {
        return isexitdelmsg;
    }

    public int getIsfilemsgforward() {
        return isfilemsgforward;
    }

    public int getIsopensspwd() {
        return isopensspwd;
    }

    /**
     * Only the stored value 1 counts as true, and setIsreaddel writes 1 or 0 to match.
     */
    public boolean getIsreaddel() {
        return isreaddel == 1;
    }

    public int getIszwsb() {
        return iszwsb;
    }

    public int getMsgnotdisturb() {
        return msgnotdisturb;
    }

    public int getNoscreenshots() {
        return noscreenshots;
    }

    public int getTopmsg() {
        return topmsg;
    }

    /**
     * An unset password comes back as an empty string, so callers can compare it without a null
     * check.
     */
    public String getSspwd() {
        return sspwd == null ? "" : sspwd;
    }

    public long getId() {
        return id;
    }

    /**
     * The Indexable key is the stored sortLetters, which stays null until setSortLetters is
     * called.
     */
    @Override
    public String getIndex() {
        return sortLetters;
    }

    @SuppressWarnings("unused")
    public int getIs_black() {
        return is_black;
    }

    public boolean getIs_del() {
        return is_del == 1;
    }

    /**
     * setIs_hide writes any int, but only 1 reads back as hidden.
     */
    public boolean getIs_hide() {
        return is_hide == 1;
    }

    @SuppressWarnings("unused")
    public int getIs_star() {
        return is_star;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getUser_avatar() {
        return user_avatar == null ? "" : user_avatar;
    }

    @SuppressWarnings("unused")
    public long getUser_id() {
        return user_id;
    }

    /**
     * Builds the text by string concatenation; for example, user_id 42 gives "42".
     */
    @SuppressWarnings("unused")
    public String getUser_id_str() {
        return user_id + "";
    }

    public String getUser_mobile() {
        return user_mobile == null ? "" : user_mobile;
    }

    public String getUser_name() {
        return user_name == null ? "" : user_name;
    }

    @SuppressWarnings("unused")
    public int getUser_sex() {
        return user_sex;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFriend_nick(String friend_nick) {
        this.friend_nick = friend_nick;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    /**
     * Converts the flag to the 1 or 0 form kept in the column, matching getIs_del.
     */
    public void setIs_del(boolean del) {
        this.is_del = del ? 1 : 0;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public void setIs_hide(int is_hide) {
        this.is_hide = is_hide;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public void setIsenablescreen(int isenablescreen) {
        this.isenablescreen = isenablescreen;
    }

    public void setIsexitdelmsg(int isexitdelmsg) {
        this.isexitdelmsg = isexitdelmsg;
    }

    public void setIsfilemsgforward(int isfilemsgforward) {
        this.isfilemsgforward = isfilemsgforward;
    }

    public void setIsopensspwd(int isopensspwd) {
        this.isopensspwd = isopensspwd;
    }

    public void setIsreaddel(boolean isreaddel) {
        this.isreaddel = isreaddel ? 1 : 0;
    }

    public void setIszwsb(int iszwsb) {
        this.iszwsb = iszwsb;
    }

    public void setMsgnotdisturb(int msgnotdisturb) {
        this.msgnotdisturb = msgnotdisturb;
    }

    public void setNoscreenshots(int noscreenshots) {
        this.noscreenshots = noscreenshots;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setSspwd(String sspwd) {
        this.sspwd = sspwd;
    }

    public void setTopmsg(int topmsg) {
        this.topmsg = topmsg;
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

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    /**
     * Copies the id, name, friend nickname and avatar into a new User and sets chat type 2. The
     * raw fields are passed, not the getters' results, so a null nickname or avatar reaches the
     * User as null rather than being replaced by a fallback.
     */
    public User convertToUser() {
        User user = new User();
        user.setId(user_id);
        user.setName(user_name);
        user.setNick_name(friend_nick);
        user.setAvatar(user_avatar);
        user.setChat_type(2);
        return user;
    }
}
