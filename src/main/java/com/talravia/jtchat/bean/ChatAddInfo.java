/*
 * Bundles a Type constant, a display name and an image resource id into one item. The constructor
 * sets all three, and they stay changeable afterwards through setters or the public fields. The
 * Type values name attachment and call kinds such as PIC, VIDEO, LOCATION and PRIVATE_TALK.
 */
package com.talravia.jtchat.bean;

public class ChatAddInfo {

    public enum Type {
        PIC,
        VIDEO,
        FILE,
        VOICE_CALL,
        VIDEO_CALL,
        LOCATION,
        PRIVATE_TALK
    }

    public ChatAddInfo(Type type, String name, int imgResId) {
        this.type = type;
        this.name = name;
        this.imgResId = imgResId;
    }

    public Type type;

    public String name;

    /**
     * 图片资源id
     */
    public int imgResId;


    public int getImgResId() {
        return imgResId;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
