/*
 * Describes the payload of a file, image, audio or video message. It holds the local path,
 * uploaded URL, name, type, size, image dimensions, a duration in seconds and an extra text that
 * getExtraLocationInfo reads as location JSON. String getters return an empty string for null.
 * getFile_url also treats the text null as empty, and that rule decides whether
 * getFile_url_or_path picks the uploaded URL or the local path.
 */
package com.talravia.jtchat.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 自定义文件消息实体
 */


public class FileMsgBody implements Serializable {
    /**
     * 视频/文件/音频的本地路径（本地显示到消息界面用）
     */
    public String path;
    /**
     * 状态
     */
    public String code;
    /**
     * 文件类型
     */
    public String file_type;
    /**
     * 文件名
     */
    public String file_name;
    /**
     * 文件上传后的URL
     */
    public String file_url;
    /**
     * 文件大小
     */
    public long file_size;
    /**
     * 图片高度
     */
    public int image_height;

    /**
     * Paired with image_height; neither is computed here, and both hold whatever value was set.
     */
    public int image_width;

    /**
     * 时长  秒
     */
    public long duration;

    /**
     * 额外信息
     */
    public String extra;


    public String getCode() {
        return code == null ? "" : code;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Formats seconds with ' between larger units and a double quote after the seconds, without
     * zero padding. Values under 1 are raised to 1, so 0 gives 1", 45 gives 45", 125 gives 2'5"
     * and 3725 gives 1'2'5".
     */
    public String getDurationTimeStr() {
        if (duration < 60) {
            return (duration < 1 ? 1 : duration > 60 ? 60 : duration) + "\"";
        } else if (duration < 3600) {
            return ((int) duration / 60) + "'" + duration % 60 + "\"";
        }
        return ((int) duration / 3600) + "'" + ((int) duration % 3600 / 60) +"'" + duration % 60 + "\"";
    }


    public String getExtra() {
        return extra == null ? "" : extra;
    }
    /**
     * Parses extra as JSON into a LocationInfo with a new Gson on each call; a null extra is
     * passed on as an empty string.
     */
    public LocationInfo getExtraLocationInfo() {
        return new Gson().fromJson(getExtra(), LocationInfo.class);
    }

    public String getFile_name() {
        return file_name == null ? "" : file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getFile_type() {
        return file_type == null ? "" : file_type;
    }

    /**
     * Both null and the four-letter text null map to an empty string, so a URL filled from a
     * literal null string still counts as missing.
     */
    public String getFile_url() {
        if (file_url == null) {
            return "";
        }
        if (file_url.equals("null")) {
            return "";
        }
        return file_url;
    }

    /**
     * 执行getFile_url后判断
     */
    public boolean getFile_url_isEmpty() {
        return TextUtils.isEmpty(getFile_url());
    }

    /**
     * Prefers the uploaded URL and falls back to the local path when getFile_url is empty; for
     * example, file_url "null" with path /a.jpg gives /a.jpg.
     */
    public String getFile_url_or_path() {
        return TextUtils.isEmpty(getFile_url()) ? getPath() : getFile_url();
    }

    /**
     * 意味着url和path都为空，无法显示图片
     */
    public boolean getFile_url_or_path_isEmpty() {
        return TextUtils.isEmpty(getFile_url_or_path());
    }

    public int getImage_height() {
        return image_height;
    }

    public int getImage_width() {
        return image_width;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }

    public void setImage_width(int image_width) {
        this.image_width = image_width;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Writes JSON-like text from the raw fields, so a null string field appears as "null" inside
     * quotes rather than as the getters' empty string.
     */
    @Override
    public String toString() {
        return "{" +
                "\"path\":\"" + path + '\"' +
                ", \"code\":\"" + code + '\"' +
                ", \"file_type\":\"" + file_type + '\"' +
                ", \"file_name\":\"" + file_name + '\"' +
                ", \"file_url\":\"" + file_url + '\"' +
                ", \"file_size\":" + file_size +
                ", \"image_height\":" + image_height +
                ", \"image_width\":" + image_width +
                ", \"duration\":" + duration +
                ", \"extra\":\"" + extra + '\"' +
                '}';
    }
}
