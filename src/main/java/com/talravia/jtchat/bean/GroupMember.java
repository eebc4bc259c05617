/*
 * Represents one member of a group, stored through LitePal and passed between Android components
 * either as Serializable or as a Parcelable. CREATOR rebuilds members through the Parcel
 * constructor. That constructor reads fields in exactly the order writeToParcel writes them, so
 * the two methods must change together. convertToUser copies the member's avatar, name, nickname
 * and user id into a new User.
 */
package com.talravia.jtchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class GroupMember extends LitePalSupport implements Serializable, Parcelable {

    /**
     * This id is separate from user_id. convertToUser passes on user_id, not this field, as the
     * User's id.
     */
    public int id;
    public String user_name;
    public long user_id;
    public String user_avatar;
    public String user_nick_name;
    public String user_type_name;
    public boolean is_black;
    public String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public String getUser_type_name() {
        return user_type_name;
    }

    public boolean isIs_black() {
        return is_black;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_black(boolean is_black) {
        this.is_black = is_black;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    public void setUser_type_name(String user_type_name) {
        this.user_type_name = user_type_name;
    }

    public User convertToUser() {
        // is_black, user_type_name, create_time and this id stay behind; only the four user fields
        // reach the User.
        User user = new User();
        user.setAvatar(getUser_avatar());
        user.setName(getUser_name());
        user.setNick_name(getUser_nick_name());
        user.setId(getUser_id());
        return user;
    }

    /**
     * Android looks up this static CREATOR field to rebuild members from a Parcel. newArray only
     * allocates an array of the given size, with every slot null.
     */
    public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

    /**
     * user_name is written last, so a member that crosses a Parcel keeps its name and
     * convertToUser then gives a user with that name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.user_nick_name);
        dest.writeString(this.user_avatar);
        dest.writeLong(this.user_id);
        dest.writeString(this.user_type_name);
        // is_black travels as a single byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.is_black ? (byte) 1 : (byte) 0);
        dest.writeString(this.create_time);
        dest.writeString(this.user_name);
    }

    /**
     * A no-argument constructor is needed alongside the Parcel constructor, so that members can be
     * created empty, as LitePal does when it loads rows.
     */
    public GroupMember() {
    }

    /**
     * Reads in exactly the write order: int, string, string, long, string, byte, string, string; a
     * changed order shifts every later field.
     */
    public GroupMember(Parcel in) {
        this.id = in.readInt();
        this.user_nick_name = in.readString();
        this.user_avatar = in.readString();
        this.user_id = in.readLong();
        this.user_type_name = in.readString();
        this.is_black = in.readByte() != 0;
        this.create_time = in.readString();
        this.user_name = in.readString();
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
