/*
 * Encodes a Bitmap as Base64 text of its JPEG bytes at quality 100. It returns null for a null
 * bitmap or when an IOException is caught.
 */
package com.talravia.jtchat.base.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class BitmapEncoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String toBase64Jpeg(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting. Any alpha channel is lost, since JPEG
                // stores none.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // 转换为byte数组
                byte[] byteArray = baos.toByteArray();
                // 转换为字符串
                result = Base64.encodeToString(byteArray, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Closing a second time is harmless, because ByteArrayOutputStream.close has no
            // effect.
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


}
