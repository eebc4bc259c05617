/*
 * Static one-line helpers, each running a fixed short sequence: appending parts to a
 * caller-supplied StringBuilder, joining strings with +, filling maps, building file URIs and
 * intents, logging, and forwarding calls to fastjson, EventBus and an XML parser. The class has no
 * fields, so nothing is shared between calls. Helpers that take a StringBuilder change it in
 * place, and those that return a String return the whole builder, including text appended before
 * the call.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.asm.MethodWriter;
import com.alibaba.fastjson.parser.JSONLexerBase;
import com.alibaba.fastjson.parser.JSONScanner;
import com.talravia.jtchat.bean.EventMessage;
import common.util.ApiClient;
import com.huawei.hms.support.log.HMSLog;
import com.tencent.smtt.utils.TbsLog;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import org.greenrobot.eventbus.EventBus;
import telescope.plugin.manager.model.PluginConfig;

public class AppUtils {


    /**
     * Resolves a content URI for the file at path str through the FileProvider under authority
     * str2, then ORs flag bits i into the intent without starting it. getUriForFile throws
     * IllegalArgumentException when the path lies outside the provider's configured roots.
     */
    public static Uri fileUriWithFlags(String str, Context context, String str2, Intent intent, int i) {
        Uri uriForFile = FileProvider.getUriForFile(context, str2, new File(str));
        intent.addFlags(i);
        return uriForFile;
    }

    /**
     * Text already in the builder comes first, so a builder holding "a:" with str ".x" yields "a:"
     * + package name + ".x".
     */
    public static String appendPackageName(Context context, StringBuilder stringBuilder, String str) {
        stringBuilder.append(context.getPackageName());
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Plays the video at url in the system's player.
     */
    public static void preview(Context context, String url, int position) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(ApiClient.withHost(url)), "video/*"));
    }

    /**
     * Wraps i in a new EventMessage, so delivery depends on the subscribers registered on the bus
     * passed in.
     */
    public static void postEventMessage(int i, EventBus eventBus) {
        eventBus.post(new EventMessage(i));
    }

    /**
     * A null exception message is appended as the text null. The log line holds everything in the
     * builder, not just the message.
     */
    public static void logErrorWithMessage(Exception exception, StringBuilder stringBuilder, String str) {
        stringBuilder.append(exception.getMessage());
        HMSLog.e(str, stringBuilder.toString());
    }

    /**
     * Appends in argument order and returns nothing, so callers read the builder afterwards.
     */
    public static void appendThreeVoid(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
    }

    /**
     * Integers go in as decimal text, so (3, "x", 4, "y") adds 3x4y.
     */
    public static void appendFourParts(StringBuilder stringBuilder, int i, String str, int i2, String str2) {
        stringBuilder.append(i);
        stringBuilder.append(str);
        stringBuilder.append(i2);
        stringBuilder.append(str2);
    }

    public static void appendIntAndStrings(StringBuilder stringBuilder, int i, String str, String str2) {
        stringBuilder.append(i);
        stringBuilder.append(str);
        stringBuilder.append(str2);
    }

    public static void appendWithChar(StringBuilder stringBuilder, String str, char c, String str2) {
        stringBuilder.append(str);
        stringBuilder.append(c);
        stringBuilder.append(str2);
    }

    public static void appendFour(StringBuilder stringBuilder, String str, String str2, String str3, String str4) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        stringBuilder.append(str4);
    }

    /**
     * String.valueOf gives true or false, so (false, ":", "a") adds false:a.
     */
    public static void appendBoolean(boolean z, StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(String.valueOf(z));
        stringBuilder.append(str);
        stringBuilder.append(str2);
    }

    /**
     * If str equals str3, the second put overwrites the first and the map holds one entry with
     * value str4.
     */
    public static HashMap mapOfPairs(String str, String str2, String str3, String str4) {
        HashMap hashMap = new HashMap();
        hashMap.put(str, str2);
        hashMap.put(str3, str4);
        return hashMap;
    }

    /**
     * Keys are the decimal strings of the indices, so 0 becomes "0". Equal indices collapse into
     * one entry holding the later value, and existing entries under those keys are replaced.
     */
    public static void putIndexedEntries(int i, HashMap hashMap, String str, int i2, String str2, int i3, String str3, int i4, String str4) {
        hashMap.put(Integer.toString(i), str);
        hashMap.put(Integer.toString(i2), str2);
        hashMap.put(Integer.toString(i3), str3);
        hashMap.put(Integer.toString(i4), str4);
    }

    /**
     * Subtracts f2, scales by f3, then adds f4, so (5, 2, 3, 1) gives (5-2)*3+1 = 10.
     */
    public static float scaleAndOffset(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    /**
     * Reads at the sum of the three offsets, so (10, 2, 1) reads index 13.
     */
    public static char scannerCharAt(int i, int i2, int i3, JSONScanner jSONScanner) {
        return jSONScanner.charAt(i + i2 + i3);
    }

    public static char charAtOffset(int i, int i2, int i3, JSONLexerBase jSONLexerBase) {
        return jSONLexerBase.charAt(i + i2 + i3);
    }

    /**
     * Gives a file-scheme URI directly, unlike fileUriWithFlags, which goes through a
     * FileProvider.
     */
    public static Uri fileUri(String str) {
        return Uri.fromFile(new File(str));
    }

    /**
     * Setting the package limits resolution of action str to that single app.
     */
    public static Intent createPackageIntent(String str, String str2) {
        Intent intent = new Intent(str);
        intent.setPackage(str2);
        return intent;
    }

    public static String concatInt(String str, int i) {
        return str + i;
    }

    public static void discardConcat(String str, String str2) {
        String result = str + str2;
    }

    public static void discardConcatInt(String str, int i) {
        String result = str + i;
    }

    /**
     * Integers become decimal text, so ("w", 2, "h", 3, "") gives w2h3.
     */
    public static String concatIntPair(String str, int i, String str2, int i2, String str3) {
        return str + i + str2 + i2 + str3;
    }

    public static String concatWithInt(String str, int i, String str2) {
        return str + i + str2;
    }

    public static String concatLong(String str, long j) {
        return str + j;
    }

    /**
     * + uses the Uri's toString, and a null Uri contributes the text null.
     */
    public static String concatUri(String str, Uri uri) {
        return str + uri;
    }

    /**
     * The fragment contributes its toString, and a null fragment gives the text null.
     */
    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatFile(String str, File file) {
        return str + file;
    }

    public static String concatObject(String str, Object obj) {
        return str + obj;
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    /**
     * The builder keeps the appended text after the call, so later appends extend the returned
     * string's content.
     */
    public static String appendIntAndString(StringBuilder stringBuilder, int i, String str) {
        stringBuilder.append(i);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    public static String appendLongAndString(StringBuilder stringBuilder, long j, String str) {
        stringBuilder.append(j);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    public static String appendTwo(StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        return stringBuilder.toString();
    }

    public static String appendThree(StringBuilder stringBuilder, String str, String str2, String str3) {
        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        return stringBuilder.toString();
    }

    /**
     * println adds a line separator, and the exception contributes its toString, which is the
     * class name followed by its message when that is not null.
     */
    public static void printWithException(String str, Exception exception, PrintStream printStream) {
        printStream.println(str + exception);
    }

    /**
     * Appends declaring class name, c, field name and c2 on top of existing content. With '.' and
     * ';', field id in class a.B gives a.B.id;.
     */
    public static String appendFieldDescriptor(Field field, StringBuilder stringBuilder, char c, char c2) {
        stringBuilder.append(field.getDeclaringClass().getName());
        stringBuilder.append(c);
        stringBuilder.append(field.getName());
        stringBuilder.append(c2);
        return stringBuilder.toString();
    }

    /**
     * exists() returns false rather than throwing for a missing path, and a directory also counts
     * as existing.
     */
    public static boolean fileExists(String str) {
        return new File(str).exists();
    }

    /**
     * Passes the four arguments unchanged to visitMethodInsn, then returns a fresh empty builder
     * unrelated to the writer.
     */
    public static StringBuilder visitMethodInsnAndNewBuilder(MethodWriter methodWriter, int i, String str, String str2, String str3) {
        methodWriter.visitMethodInsn(i, str, str2, str3);
        return new StringBuilder();
    }

    /**
     * The parser's position text comes before str, so a message built this way starts with where
     * parsing currently stands.
     */
    public static String appendPositionDescription(XmlPullParser xmlPullParser, StringBuilder stringBuilder, String str) {
        stringBuilder.append(xmlPullParser.getPositionDescription());
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Logs at info level with tag str2 and message str followed by true or false.
     */
    public static void logBoolean(String str, boolean z, String str2) {
        TbsLog.i(str2, str + z);
    }

    /**
     * StringBuffer is synchronized, unlike the StringBuilder variants that follow.
     */
    public static StringBuffer newStringBuffer(String str) {
        return new StringBuffer().append(str);
    }

    public static StringBuilder newBuilderFrom(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * ("n=", 5, ";") returns a builder holding n=5;.
     */
    public static StringBuilder newBuilderWithInt(String str, int i, String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static StringBuilder newBuilderWithTwoInts(String str, int i, String str2, int i2, String str3) {
        return new StringBuilder().append(str).append(i).append(str2).append(i2).append(str3);
    }

    public static StringBuilder buildFiveStrings(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder().append(str).append(str2).append(str3).append(str4).append(str5);
    }

    public static StringBuilder newBuilderPair(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * Same content as newBuilderPair for non-null str, but this constructor throws
     * NullPointerException when str is null, whereas append would add the text null.
     */
    public static StringBuilder newBuilderConcat2(String str, String str2) {
        return new StringBuilder(str).append(str2);
    }

    public static StringBuilder newBuilderConcat3(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    public static void discardConcat3(String str, String str2, String str3) {
        String result = str + str2 + str3;
    }

    /**
     * Stores a PluginConfig under key str2, replacing any earlier value for that key.
     */
    public static void putJsonEntry(String str, boolean z, JSONObject jSONObject, Map map, String str2) {
        // The raw Map is untyped, so callers reading entries back must cast them to PluginConfig.
        map.put(str2, new PluginConfig(str, z, jSONObject));
    }
}
