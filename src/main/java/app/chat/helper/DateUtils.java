/*
 * Static helpers that format epoch milliseconds with a given pattern, parse date strings back, and
 * build relative labels, durations and closeness checks for chat timestamps. Every call creates
 * its own SimpleDateFormat or Calendar in the default locale and time zone, so no formatter is
 * shared between calls.
 */
package app.chat.helper;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so SUNDAY (1) maps to index 0.
     */
    public static String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Same result as formatDateMillis and formatDateString: the pattern applied to the instant in
     * the default time zone.
     */
    public static String formatTimestamp(long timestamp, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    public static String formatDateMillis(long milliseconds, String format) {
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static String formatDateString(long timestamp, String dateFormat) {
        SimpleDateFormat c = new SimpleDateFormat(dateFormat);
        Date date = new Date(timestamp);
        return c.format(date);
    }

    /**
     * A string that fails to parse is reported as the current time, because parseDate returns new
     * Date() on failure.
     */
    public static String convertDateFormat(String dateTime, String oldFormat, String newFormat) {
        Date date = parseDate(dateTime, oldFormat);
        SimpleDateFormat cr = new SimpleDateFormat(newFormat);
        return cr.format(date);
    }

    /**
     * "T" and "/" are normalized first, in the time and the pattern alike, so "2020/01/02T10:00"
     * parses with "yyyy-MM-dd HH:mm" or "yyyy/MM/dd HH:mm". A parse failure returns the current
     * time rather than null.
     */
    public static Date parseDate(String time, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("/", "-"));
        try {
            time = time.replace("T", " ");
            time = time.replace("/", "-");
            return sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Accepts only "yyyy-MM-dd HH:mm", with "T" allowed as separator; null, empty or unparsable
     * input gives 0.
     */
    public static long parseMinuteTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long times = 0;
        if (!(dateTime == null || dateTime.equals(""))) {
            try {
                times = sdf.parse(dateTime.replace("T", " ")).getTime();
            } catch (Exception e) {
            }
        }
        return times;
    }


    /**
     * Same day gives the time, the previous day gives 昨天, and 2 to 6 days back in the same
     * WEEK_OF_MONTH gives a weekday name, except Sunday, which gets a date. Anything else in the
     * same year gives M月d日, and other years add the year. The day difference is counted only
     * within one month, so the last day of the previous month shows a date; e.g. Thursday the 15th
     * with a target on Tuesday the 13th in the same week shows 周二.
     */
    public static String formatRelativeTime(long timestamp) {
        Calendar current = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        if (current.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {//年份相同
            if (current.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {//月份相同
                switch (current.get(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH)) {//日期
                    case 0:
                        return "" + " " + formatTimestamp(timestamp, "HH:mm");
                    case 1:
                        return "昨天";
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (target.get(Calendar.WEEK_OF_MONTH) == current.get(Calendar.WEEK_OF_MONTH)) {
                            if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                return formatDateString(timestamp, "M月d日");
                            } else
                                return WEEKDAY_NAMES[target.get(Calendar.DAY_OF_WEEK) - 1];
                        }
                        return formatDateString(timestamp, "M月d日");
                    default:
                        return formatDateString(timestamp, "M月d日");
                }
            } else {//不同月
                return formatDateString(timestamp, "M月d日");
            }
        } else {//不同年份
            return new SimpleDateFormat("yyyy年M月d日").format(new Date(timestamp));
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(int durationMillis) {
        // Truncates to whole seconds and adds hours only from 60 minutes up; e.g. 3,725,000 ms
        // gives 3725 s and 62 minutes, so 01:02:05, while 59,999 ms gives 00:59.
        int totalSeconds = durationMillis / 1000;
        int minutes = totalSeconds / 60;
        int seconds;
        int hours;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = totalSeconds % 60;
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static boolean isWithinTenMinutes(long timestamp1, long timestamp2) {
        long differenceInMillis = timestamp1 - timestamp2;
        // Order of the arguments does not matter; exactly ten minutes apart (600,000 ms) returns
        // false.
        long differenceInMinutes = differenceInMillis < 0 ? -differenceInMillis : differenceInMillis;
        long tenMinutesInMillis = 10 * 60 * 1000;
        return differenceInMinutes < tenMinutesInMillis;
    }

    /**
     * Whether both times fall on the same calendar day.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        return formatDateMillis(timestamp1, "yyyyMMdd").equals(formatDateMillis(timestamp2, "yyyyMMdd"));
    }
}
