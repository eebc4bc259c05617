/*
 * Static helpers for media and text. It encodes a file's bytes or a bitmap's JPEG bytes as Base64,
 * checks whether a string is blank, picks a MIME type from a file suffix, and masks a phone
 * number. The two encoders and maskPhone catch their own failures and return an empty, null or
 * unchanged value instead of throwing.
 */
package com.talravia.jtchat.base.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings({"ALL", "unused"})
public class MediaUtils {
    private static final Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    private static final Pattern imgUrl = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");
    private static final Pattern url = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");
    // ThreadLocal gives each thread its own SimpleDateFormat, because one instance keeps mutable
    // state while formatting and sharing it across threads can corrupt results.
    private static final ThreadLocal<DateFormat> DATE_FORMAT_YMDHM = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };
    private static final ThreadLocal<DateFormat> DATE_FORMAT_YMD = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<DateFormat> DATE_FORMAT_YMDHMS = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    // Returns "" when the path does not exist or is a directory. It also returns "" when reading
    // fails, because the exception is swallowed before base64 is assigned.
    public static String fileToBase64(String path) {
        String base64 = "";
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                in = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                // The loop reads in 3 KB chunks and stops once read returns -1 at the end of the
                // stream.
                byte[] byteBuffer = new byte[3 * 1024];
                int count = 0;
                while ((count = in.read(byteBuffer, 0, byteBuffer.length)) > 0) {
                    bos.write(byteBuffer, 0, count);
                }
                // The Base64.DEFAULT output includes a line break every 76 characters.
                base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } else {
                base64 = "";
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    // Uses the same steps as BitmapEncoder.toBase64Jpeg. That method passes flag 0, which equals
    // Base64.DEFAULT, so both return identical text.
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // 转换为byte数组
                byte[] byteArray = baos.toByteArray();
                // 转换为字符串
                result = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Only space, tab, CR and LF count as blank. Any other character, such as a non-breaking
    // space, makes the string non-blank.
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    // Suffix checks are case-sensitive and run in order. For example, "clip.MP4" matches no listed
    // suffix and falls through to the image/jpeg default. A null name throws NullPointerException.
    public static String getMimeType(String name) {
        if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".3gpp") || name.endsWith(".3gp") || name.endsWith(".mov")) {
            return "video/mp4";
        } else if (name.endsWith(".PNG") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".GIF") || name.endsWith(".jpg") || name.endsWith(".webp") || name.endsWith(".WEBP") || name.endsWith(".JPEG") || name.endsWith(".bmp")) {
            // Every listed image suffix, including png, gif, webp and bmp, maps to image/jpeg.
            return "image/jpeg";
        } else if (name.endsWith(".mp3") || name.endsWith(".amr") ||  name.endsWith(".aac") || name.endsWith(".war") || name.endsWith(".flac") || name.endsWith(".lamr")) {
            return "audio/mpeg";
        }
        return "image/jpeg";
    }

    public static String maskPhone(String phone) {
        try {
            // Keeps characters 0–2 and 7–10, so 12345678901 becomes 123****8901. A string shorter
            // than 11 characters throws inside and is returned unmasked. A longer one loses
            // everything after index 10.
            return (phone.substring(0, 3) + "****" + phone.substring(7, 11));
        } catch (Exception ex) {

        }
        return phone;
    }
}
