/*
 * Holds a user account: identity and contact fields, login data and many per-user setting flags,
 * most stored as ints with 1 meaning yes. String getters mostly replace null with an empty string,
 * a few int flags are exposed as booleans by comparing with 1, and getContact copies the display
 * and setting fields into a new Contact. toString renders the fields as JSON-shaped text.
 * sortLetters is kept out of database storage by the LitePal column annotation.
 */
package com.talravia.jtchat.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class User implements Serializable {

    /**
     * Used as the contact's user id in getContact and exposed as text by getId_str.
     */
    public long id;
    public String uuid;
    public String token;
    public String name;
    public String pwd;
    public String nick_name;
    public String user_code;
    public String mobile;
    public int sex;
    public String avatar;
    public boolean is_bind_wechat;// 是否绑定了微信
    public String wechat_nick_name;// 微信昵称
    public boolean is_bind_qq;// 是否绑定了qq
    public String qq_nick_name;// qq昵称
    public boolean is_bind_child;// 是否绑定了子账号
    public boolean is_first_login;// 电话号码是否第一次登录
    public String code;//用户二维码
    public int delete_time;
    public String device_client_id;
    /**
     * Stored as 0 or 1; getIs_del and setIs_del expose it as a boolean, with only 1 read as true.
     */
    public int is_del;
    public boolean is_verify_friend;// 好友是否需要验证
    public int isshowno; //	是否展示订单号 1.是, 2.否,
    public int issheachshow; //	是否允许被搜索 1.是 2.否
    public int isreaddel; //	否阅后即焚  1.是 2.否
    public int isenablescreen; //	否启用截屏提醒  1.是 2. 否
    public int isexitdelmsg; //	退出群聊是否清空记录  1.是 2.否
    public int iszwsb;
    public int isopensspwd; //是否开启双重密码  1是 2否
    public int isfilemsgforward; //是否开启文件与消息转发功能 1.是  2.否
    public String sspwd;
    public String aes;
    public int privacy_model_isopen;// 隐私模式是否开启 0-关闭 1-开启
    public String privacy_model_pwd;// 隐私模式密码
    public int unReadNotify;
    /**
     * The LitePal ignore flag keeps this field out of the database table, so it exists only in
     * memory.
     */
    public @Column(ignore = true) String sortLetters;  //显示数据拼音的首字母

    /**
     * Null is returned as an empty string here and in most string getters; getPwd,
     * getPrivacy_model_pwd, getUuid, getSortLetters and getUser_code return the field as it is.
     */
    public String getAes() {
        return aes == null ? "" : aes;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public int getChat_type() {
        return chat_type;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    /**
     * Builds a new Contact: the nick name, empty when unset, becomes the contact's name, and the
     * id, mobile, sex, avatar, setting flags and sspwd are copied. isreaddel becomes a boolean
     * that is true only for 1, so the "no" value 2 gives false. Token, uuid and the privacy-mode
     * fields are not copied.
     */
    public Contact getContact() {
        Contact contact = new Contact();
        contact.setUser_name(getNick_name());
        contact.setUser_avatar(getAvatar());
        contact.setUser_id(getId());
        contact.setUser_mobile(getMobile());
        contact.setUser_sex(getSex());
        contact.setIsreaddel(getIsreaddel() == 1);
        // These four flags are passed on as raw ints, unlike isreaddel, which is converted to a
        // boolean.
        contact.setIsenablescreen(getIsenablescreen());
        contact.setIsexitdelmsg(getIsexitdelmsg());
        contact.setIszwsb(getIszwsb());
        contact.setIsopensspwd(getIsopensspwd());
        contact.setIsfilemsgforward(getIsfilemsgforward());
        contact.setSspwd(getSspwd());
        return contact;
    }

    public int getDelete_time() {
        return delete_time;
    }

    public String getDevice_client_id() {
        return device_client_id == null ? "" : device_client_id;
    }

    public long getId() {
        return id;
    }

    /**
     * Decimal text of id; for example 42 gives "42".
     */
    public String getId_str() {
        return this.id + "";
    }

    public boolean getIs_del() {
        return is_del == 1;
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

    public int getIsreaddel() {
        return isreaddel;
    }

    /**
     * issheachshow and isshowno keep their 1 = yes, 2 = no codes as plain ints; no getter converts
     * them.
     */
    public int getIssheachshow(){
        return issheachshow;
    }
    public int getIsshowno() {
        return isshowno;
    }

    public int getIszwsb() {
        return iszwsb;
    }

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    /**
     * True only for 1, matching the field's 0 = off, 1 = on values.
     */
    public boolean getPrivacy_model_isopen() {
        return privacy_model_isopen == 1;
    }

    public String getPrivacy_model_pwd() {
        return privacy_model_pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public String getQq_nick_name() {
        return qq_nick_name == null ? "" : qq_nick_name;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Falls back to name when nick_name is null or empty; unlike getName, this returns null if
     * name is null too.
     */
    public String getShowName() {
        if (TextUtils.isEmpty(nick_name)) {
            return name;
        }
        return nick_name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getSspwd() {
        return sspwd == null ? "" : sspwd;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public int getUnReadNotify() {
        return unReadNotify;
    }

    /**
     * Declared as Object although the field is a String, so callers get the raw value, possibly
     * null.
     */
    public Object getUser_code() {
        return user_code;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWechat_nick_name() {
        return wechat_nick_name == null ? "" : wechat_nick_name;
    }

    public boolean isIs_bind_child() {
        return is_bind_child;
    }

    public boolean isIs_bind_qq() {
        return is_bind_qq;
    }

    public boolean isIs_bind_wechat() {
        return is_bind_wechat;
    }

    public boolean isIs_first_login() {
        return is_first_login;
    }

    public boolean isIs_verify_friend() {
        return is_verify_friend;
    }

    public void setAes(String aes) {
        this.aes = aes;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDelete_time(int delete_time) {
        this.delete_time = delete_time;
    }

    public void setDevice_client_id(String device_client_id) {
        this.device_client_id = device_client_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_bind_child(boolean is_bind_child) {
        this.is_bind_child = is_bind_child;
    }

    public void setIs_bind_qq(boolean is_bind_qq) {
        this.is_bind_qq = is_bind_qq;
    }

    public void setIs_bind_wechat(boolean is_bind_wechat) {
        this.is_bind_wechat = is_bind_wechat;
    }

    /**
     * Stores true as 1 and false as 0, the inverse of getIs_del.
     */
    public void setIs_del(boolean is_del) {
        this.is_del = is_del ? 1 : 0;
    }

    public void setIs_first_login(boolean is_first_login) {
        this.is_first_login = is_first_login;
    }

    public void setIs_verify_friend(boolean is_verify_friend) {
        this.is_verify_friend = is_verify_friend;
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

    public void setIsreaddel(int isreaddel) {
        this.isreaddel = isreaddel;
    }

    public void setIssheachshow(int issheachshow){
        this.issheachshow = issheachshow;
    }
    public void setIsshowno(int isshowno) {
        this.isshowno = isshowno;
    }

    public void setIszwsb(int iszwsb) {
        this.iszwsb = iszwsb;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Takes the raw int while the getter returns a boolean; any value other than 1 reads back as
     * false.
     */
    public void setPrivacy_model_isopen(int privacy_model_isopen) {
        this.privacy_model_isopen = privacy_model_isopen;
    }

    public void setPrivacy_model_pwd(String privacy_model_pwd) {
        this.privacy_model_pwd = privacy_model_pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setQq_nick_name(String qq_nick_name) {
        this.qq_nick_name = qq_nick_name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setSspwd(String sspwd) {
        this.sspwd = sspwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnReadNotify(int unReadNotify) {
        this.unReadNotify = unReadNotify;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWechat_nick_name(String wechat_nick_name) {
        this.wechat_nick_name = wechat_nick_name;
    }

    /**
     * Builds JSON-shaped text by hand from every field except is_del, privacy_model_isopen,
     * privacy_model_pwd and sortLetters. Text values are written between quotes as they are, and a
     * null string prints as the word null inside the quotes, as in "name":"null".
     */
    @Override
    public String toString() {
        return new StringBuilder("{\"id\":").append(id)
                .append(", \"token\":\"").append(token)
                .append("\", \"uuid\":\"").append(uuid)
                .append("\", \"name\":\"").append(name)
                .append("\", \"pwd\":\"").append(pwd)
                .append("\", \"nick_name\":\"").append(nick_name)
                .append("\", \"user_code\":\"").append(user_code)
                .append("\", \"mobile\":\"").append(mobile)
                .append("\", \"sex\":").append(sex)
                .append(", \"avatar\":\"").append(avatar)
                .append("\", \"is_bind_wechat\":").append(is_bind_wechat)
                .append(", \"wechat_nick_name\":\"").append(wechat_nick_name)
                .append("\", \"is_bind_qq\":").append(is_bind_qq)
                .append(", \"qq_nick_name\":\"").append(qq_nick_name)
                .append("\", \"is_bind_child\":").append(is_bind_child)
                .append(", \"is_first_login\":").append(is_first_login)
                .append(", \"code\":\"").append(code)
                .append("\", \"delete_time\":").append(delete_time)
                .append(", \"device_client_id\":\"").append(device_client_id)
                .append("\", \"is_verify_friend\":").append(is_verify_friend)
                .append(", \"isshowno\":").append(isshowno)
                .append(", \"issheachshow\":").append(issheachshow)
                .append(", \"isreaddel\":").append(isreaddel)
                .append(", \"isenablescreen\":").append(isenablescreen)
                .append(", \"isexitdelmsg\":").append(isexitdelmsg)
                .append(", \"iszwsb\":").append(iszwsb)
                .append(", \"isopensspwd\":").append(isopensspwd)
                .append(", \"isfilemsgforward\":").append(isfilemsgforward)
                .append(", \"sspwd\":\"").append(sspwd)
                .append("\", \"aes\":\"").append(aes)
                .append("\", \"unReadNotify\":").append(unReadNotify)
                .append(", \"chat_type\":").append(chat_type)
                .append('}').toString();
    }

    /**
     * Read by getChat_type and toString even though it is declared last; Java lets methods use a
     * field declared later in the class, and the value is 0 until set.
     */
    public int chat_type;
}
