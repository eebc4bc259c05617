package com.talravia.jtchat.bean;

/**
 * Reply of the friend request (/FriendApi/AddFriend): data.is_friend says the two were already
 * friends, so no request is pending.
 */
public class AddFriendInfo extends BaseResult<AddFriendInfo.DataBean> {

    public static class DataBean {
        public boolean is_friend;

        /**
         * The getter name repeats the is_ prefix of the field it reads.
         */
        public boolean isIs_friend() {
            return is_friend;
        }
    }
}
