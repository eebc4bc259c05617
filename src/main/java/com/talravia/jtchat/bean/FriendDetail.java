/*
 * Wraps a friend-detail response: a status code, a message and a DataBeanX. The DataBeanX holds
 * the friend's User plus per-friend settings: friend, verify and hidden flags, the nickname,
 * pinning, do-not-disturb and the screenshot setting. Both getContact methods flatten this into a
 * new Contact by copying the same set of fields. The outer one first checks the status and that a
 * User is present, while the inner one assumes data is set.
 */
package com.talravia.jtchat.bean;

/**
 * 获取好友详情
 */
public class FriendDetail {

    public int code;
    public String msg;
    public DataBeanX data;

    public int getCode() {
        return code;
    }

    /**
     * Only code 200 with a non-null User yields a Contact; any other code, or a missing User,
     * returns null. getData() is dereferenced without a check, so the DataBeanX itself has to be
     * present.
     */
    public Contact getContact() {
        if (getCode() == 200
                && getData().getData() != null) {
            Contact contact = new Contact();
            User user = getData().getData();
            contact.setIs_friend(getData().isIs_friend());
            contact.setIs_del(user.getIs_del());
            // The User's nick_name becomes the contact's user_name, which Contact.getFriend_nick
            // uses as its fallback when the friend nickname is empty.
            contact.setUser_name(user.getNick_name());
            // Goes through DataBeanX.getFriend_nick, so a null nickname is stored as an empty
            // string, and Contact.getFriend_nick then still falls back to user_name.
            contact.setFriend_nick(getData().getFriend_nick());
            contact.setUser_avatar(user.getAvatar());
            contact.setUser_id(user.getId());
            contact.setUser_mobile(user.getMobile());
            contact.setUser_sex(user.getSex());
            // The User's int flag becomes a boolean here, with only 1 counting as true, and
            // Contact stores it back as 1 or 0.
            contact.setIsreaddel(user.getIsreaddel() == 1);
            contact.setIsenablescreen(user.getIsenablescreen());
            contact.setIsexitdelmsg(user.getIsexitdelmsg());
            contact.setIszwsb(user.getIszwsb());
            contact.setIsopensspwd(user.getIsopensspwd());
            contact.setSspwd(user.getSspwd());
            contact.setIsfilemsgforward(user.getIsfilemsgforward());
            contact.setTopmsg(getData().getTopmsg());
            contact.setMsgnotdisturb(getData().getMsgnotdisturb());
            contact.setNoscreenshots(getData().getNoscreenshots());
            return contact;
        }
        return null;
    }

    public DataBeanX getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBeanX {

        public boolean is_verify_friend;

        public boolean is_friend;

        /**
         * Neither getContact method copies this flag; only getIs_hide reads it, with 1 meaning
         * hidden.
         */
        public int is_hide;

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

        public User data;

        /**
         * Uses the same field mapping as the outer getContact but skips the status check. data
         * must not be null, and friend_nick is copied raw, so a null nickname stays null here.
         */
        public Contact getContact() {
            Contact contact = new Contact();
            contact.setIs_del(data.getIs_del());
            contact.setUser_name(data.getNick_name());
            contact.setUser_avatar(data.getAvatar());
            contact.setUser_id(data.getId());
            contact.setUser_mobile(data.getMobile());
            contact.setUser_sex(data.getSex());
            contact.setIsreaddel(data.getIsreaddel() == 1);
            contact.setIsenablescreen(data.getIsenablescreen());
            contact.setIsexitdelmsg(data.getIsexitdelmsg());
            contact.setIszwsb(data.getIszwsb());
            contact.setIsopensspwd(data.getIsopensspwd());
            contact.setIsfilemsgforward(data.getIsfilemsgforward());
            contact.setSspwd(data.getSspwd());
            contact.setIs_friend(is_friend);
            contact.setTopmsg(topmsg);
            contact.setNoscreenshots(noscreenshots);
            contact.setMsgnotdisturb(msgnotdisturb);
            contact.setFriend_nick(friend_nick);
            return contact;
        }

        public User getData() {
            return data;
        }

        public String getFriend_nick() {
            return friend_nick == null ? "" : friend_nick;
        }

        public boolean getIs_hide() {
            return is_hide == 1;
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

        public boolean isIs_friend() {
            return is_friend;
        }

        public boolean isIs_verify_friend() {
            return is_verify_friend;
        }

        public void setData(User data) {
            this.data = data;
        }

        public void setFriend_nick(String friend_nick) {
            this.friend_nick = friend_nick;
        }

        public void setIs_friend(boolean is_friend) {
            this.is_friend = is_friend;
        }

        public void setIs_hide(int is_hide) {
            this.is_hide = is_hide;
        }

        public void setIs_verify_friend(boolean is_verify_friend) {
            this.is_verify_friend = is_verify_friend;
        }

        public void setMsgnotdisturb(int msgnotdisturb) {
            this.msgnotdisturb = msgnotdisturb;
        }

        public void setNoscreenshots(int noscreenshots) {
            this.noscreenshots = noscreenshots;
        }

        public void setTopmsg(int topmsg) {
            this.topmsg = topmsg;
        }
    }
}
