/*
 * Represents one task timeline entry, either a log line or a message carrying text, an image,
 * voice, a file or video. The static parse turns a flat list into a list grouped by day, newest
 * day first, with a synthetic header entry before each day. getItemType maps each entry's type and
 * msg_type to one of the TYPE_ constants. getTitleTime renders a header's day as 今天 or a dashed
 * date. Other helpers derive a download target, the remote file URL and a voice-length label.
 */
package com.talravia.jtchat.bean;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.chat.helper.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLogInfo implements Comparable<TaskLogInfo> {
    /**
     * The message codes sit at msg_type + 2, so msg_type 0 through 4 map to TYPE_MSG_TEXT through
     * TYPE_MSG_VIDEO.
     */
    public static final int TYPE_TITLE_TIME = 0;
    public static final int TYPE_LOG = 1;
    public static final int TYPE_MSG_TEXT = 2;
    public static final int TYPE_MSG_IMG = 3;
    public static final int TYPE_MSG_VOICE = 4;
    public static final int TYPE_MSG_FILE = 5;
    public static final int TYPE_MSG_VIDEO = 6;
    public int id;
    public String content;
    public int task_id;
    public int user_id;
    public String user_name;
    public String user_avatar;
    public String time;
    public int msg_type;
    public long file_size;
    public String remark;
    /**
     * Defaults to the empty string, so getFileLocalPath falls back to the last path segment of
     * content when no name was supplied.
     */
    public String file_name="";
    public int type;

    /**
     * Groups entries by the day part of time, sorts the days newest first and each day's entries
     * newest first, and returns headers and entries interleaved; the input list is not reordered,
     * and an empty input gives an empty result. For example, 09:00 and 18:00 on one day and 12:00
     * the day before yield header, 18:00, 09:00, header, 12:00.
     */
    public static List<TaskLogInfo> parse(List<TaskLogInfo> logInfoList){
        Map<String, List<TaskLogInfo>> maps = new HashMap<>();
        String date;
        for (TaskLogInfo logInfo : logInfoList) {
            // time must be in yyyy/MM/dd HH:mm:ss form; the yyyy/MM/dd string produced here is the
            // grouping key and later the header's time.
            date = DateUtils.convertDateFormat(logInfo.getTime(), "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd");
            if (maps.get(date) == null){
                maps.put(date, new ArrayList<TaskLogInfo>());
            }
            maps.get(date).add(logInfo);
        }
        List<String> dates = new ArrayList<>(maps.keySet());
        // 按日期从新到旧排序
        Collections.sort(dates, new Comparator<String>() {
            @Override
            public int compare(String date1, String date2) {
                Date u1 = DateUtils.parseDate(date1, "yyyy/MM/dd");
                Date u2 = DateUtils.parseDate(date2, "yyyy/MM/dd");
                return Long.compare(u2.getTime(), u1.getTime());
            }
        });
        List<TaskLogInfo> allTasks = new ArrayList<>();
        for (String key : dates) {
            // 每个日期前插入一条标题时间
            TaskLogInfo logInfo = new TaskLogInfo();
            // Header rows get type -1 and the bare day string as time, which getItemType maps to
            // TYPE_TITLE_TIME and getTitleTime formats.
            logInfo.setType(-1);
            logInfo.setTime(key);
            allTasks.add(logInfo);
            List<TaskLogInfo> logs = maps.get(key);
            Collections.sort(logs, new Comparator<TaskLogInfo>() {
                @Override
                public int compare(TaskLogInfo taskLogInfo, TaskLogInfo t1) {
                    String date1 = taskLogInfo.getTime();
                    String date2 = t1.getTime();
                    Date u1 = DateUtils.parseDate(date1, "yyyy/MM/dd HH:mm:ss");
                    Date u2 = DateUtils.parseDate(date2, "yyyy/MM/dd HH:mm:ss");
                    return (int) (u1.getTime() - u2.getTime()) * -1;
                }
            });
            allTasks.addAll(logs);
        }
        return allTasks;
    }
    
    public String getContent() {
        return content;
    }

    /**
     * Returns the public Downloads directory path and a file name as a two-element array. The name
     * is file_name when it is non-empty, otherwise the text after the last '/' in content:
     * /upload/a/report.pdf gives report.pdf, and content without any '/' is used whole.
     */
    public String[] getFileLocalPath(Context context) {
        String path = getFileUrlPath();
        if (path.equals("") && path.length() < 6) {
            return null;
        }
        String localDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String name;
        if (!TextUtils.isEmpty(file_name)){
            name = this.file_name;
        }else{
            name = this.content.substring(this.content.lastIndexOf("/") + 1);
        }
        return new String[]{localDirectory, name};
    }


    /**
     * Appends content verbatim to a fixed file-server base, so content carries its own leading
     * '/'; a null content becomes the text null.
     */
    public String getFileUrlPath() {
        String path = new StringBuilder("http://files.example:9011").append(getContent()).toString();
        return path;
    }

    public String getFile_name() {
        return file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public int getId() {
        return id;
    }

    /**
     * type 为 -1 时是标题时间，0 为日志，1 为消息（按 msg_type 偏移）
     */
    public int getItemType() {
        switch (type){
            case -1:
                return TYPE_TITLE_TIME;
            case 0:
                return TYPE_LOG;
            case 1:
                // For example msg_type 1 gives 3 (TYPE_MSG_IMG), and msg_type 4 gives 6
                // (TYPE_MSG_VIDEO).
                return msg_type + 2;
            default:
                return type;
        }
    }

    public int getMsg_type() {
        return msg_type;
    }


    public String getRemark() {
        return remark;
    }

    public int getTask_id() {
        return task_id;
    }

    public String getTime() {
        return time;
    }

    /**
     * Expects time as a bare yyyy/MM/dd day, as set on header rows: null or empty comes back
     * unchanged, the current day gives 今天, and any other day is rewritten with dashes.
     */
    public String getTitleTime() {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        String showTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String today = sdf.format(new Date(System.currentTimeMillis()));
        if (isToday(time, today)) {
            showTime = "今天";
        } else {
            showTime = DateUtils.convertDateFormat(time, "yyyy/MM/dd", "yyyy-MM-dd");
        }
        return showTime;
    }

    /**
     * description：判断是否为今天
     */
    private boolean isToday(String sDate, String today) {
        boolean b = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            // Both strings are parsed at day precision, so a difference in [0, one day) means the
            // same calendar day; an unparsable string is logged and yields false.
            long difference = sdf.parse(sDate).getTime() - sdf.parse(today).getTime();
            if (difference < 1 * 24 * 60 * 60 * 1000 && difference >= 0){
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return b;
    }

    public int getType() {
        return type;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Orders entries by ascending time, oldest first, which is the reverse of the per-day order in
     * parse. An entry with null or empty time compares greater than one with a time, so it sorts
     * last, and two such entries compare equal.
     */
    @Override
    public int compareTo(TaskLogInfo logInfo) {
        boolean empty = TextUtils.isEmpty(time);
        boolean otherEmpty = TextUtils.isEmpty(logInfo.getTime());
        if (empty || otherEmpty){
            return Boolean.compare(empty, otherEmpty);
        }else{
            return Long.compare(DateUtils.parseDate(getTime(), "yyyy/MM/dd HH:mm:ss").getTime(), DateUtils.parseDate(logInfo.getTime(), "yyyy/MM/dd HH:mm:ss").getTime());
        }
    }

    /**
     * Treats file_size as seconds: 45 gives 45", 60 stays 60", 125 gives 2'5", and 3725 gives
     * 1'2'5" for hours, minutes and seconds.
     */
    public String getVoiceTime() {
        if (file_size <= 60){
            return file_size + "\"";
        }else if (file_size < 60 * 60){
            return (int)file_size / 60 + "'" + file_size % 60 + "\"";
        }else {
            return (int)file_size / 3600 + "'" + (int)file_size % 3600 / 60 + "'" + file_size % 60 + "\"";
        }
    }

}
