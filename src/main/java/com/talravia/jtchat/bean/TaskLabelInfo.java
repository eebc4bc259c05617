/*
 * Holds one task label, a title plus a color string, and converts that string to an Android color
 * int.
 */
package com.talravia.jtchat.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

public class TaskLabelInfo implements Serializable {
    public int id;
    public int user_id;
    public String label_title;
    public String label_color;

    public int getId() {
        return id;
    }

    /**
     * Returns 0, a fully transparent color, when label_color is null or empty; otherwise
     * Color.parseColor reads forms such as #RRGGBB and throws IllegalArgumentException on text it
     * does not recognize.
     */
    public int getLabelColor() {
        if (TextUtils.isEmpty(label_color)){
            return 0;
        }
        return Color.parseColor(label_color);
    }

    public String getLabel_color() {
        return label_color;
    }

    public String getLabel_title() {
        return label_title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel_color(String label_color) {
        this.label_color = label_color;
    }

    public void setLabel_title(String label_title) {
        this.label_title = label_title;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
