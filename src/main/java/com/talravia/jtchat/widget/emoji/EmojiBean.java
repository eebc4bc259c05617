package com.talravia.jtchat.widget.emoji;

import org.litepal.crud.LitePalSupport;

/**
 * One built-in emoji: its code, the "[name]" token typed into messages, the image file under
 * assets/emoji/ (value) and how often it was picked (num). The order puts the most used first.
 */
public class EmojiBean extends LitePalSupport implements Comparable<EmojiBean> {
    public int code;
    public String name;
    public String value;
    public int num;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int compareTo(EmojiBean other) {
        // More uses first; equal counts keep the order of the codes.
        if (num != other.num) {
            // Arguments are reversed for a descending count, so num 5 sorts before num 2.
            // Integer.compare rather than subtraction, which could overflow.
            return Integer.compare(other.num, num);
        }
        return Integer.compare(code, other.code);
    }
}
