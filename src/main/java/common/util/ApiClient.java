package common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import com.talravia.http.model.HttpHeaders;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.util.BodyRequestCallback;
import com.talravia.jtchat.base.util.LoginResponseHandler;
import com.talravia.jtchat.base.util.ParamsRequestCallback;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.User;
import com.talravia.jtchat.widget.browse.ImagePreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import app.chat.helper.ApiCallback;
import app.chat.helper.DeviceUtils;
import app.core.image.GlideEngine;
import app.net.LoggingInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's shared static helpers: requests to the API with the session token, JSON parsing,
 * image loading, pickers, system settings, files, and the byte and JSON helpers of the call and
 * monitoring modules.
 */
public class ApiClient {
    /**
     * The hosts setting: the system property "jtchat.host". When it is set, every host the code
     * names (*.example and the fixed address 203.0.113.10) is replaced by it; unset, they stand.
     */
    public static final String HOST = System.getProperty("jtchat.host");
    /** Where relative API paths such as "/UserApi/..." go. */
    public static final String BASE_URL = "http://api.example:9011";

    /** Every request of the app's HTTP client, Glide's included, goes to the host the setting gives. */
    public static final Interceptor HOSTS = chain -> chain.proceed(chain.request().newBuilder().url(withHost(chain.request().url().toString())).build());
    /**
     * setup() replaces this client; until then, requests go through it with only the host rewrite.
     */
    public static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HOSTS).build();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Gson gson = new Gson();
    /** The server's whole reply to a request whose token is no longer the session's. */
    public static final String TOKEN_INVALID = "{\"code\":201,\"msg\":\"Token无效！\"}";

    public static SSLContext sslContext;
    public static HostnameVerifier hostnameVerifier;
    public static Application application;
    public static List<Application.ActivityLifecycleCallbacks> listeners;

    /**
     * Replaces the host of a URL the code names with the hosts setting, when it is set.
     */
    public static String withHost(String url) {
        if (HOST == null || url == null) {
            return url;
        }
        return url.replaceAll("^(\\w+://)([\\w.-]+\\.example|203\\.0\\.113\\.10)(?=[:/]|$)", "$1" + HOST)
                .replaceAll("^(stun:|turn:)203\\.0\\.113\\.10", "$1" + HOST);
    }

    /**
     * A relative path goes to the API; an absolute URL stays.
     */
    public static String resolve(String url) {
        // "UserApi/x" and "/UserApi/x" both give BASE_URL + "/UserApi/x".
        return url.contains("://") ? url : BASE_URL + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * Network set-up at launch: the HTTP client, logging the requests when debug is set.
     */
    public static void setup(Context context, boolean debug) {
        // The host rewrite is added first, so the logger sees the rewritten URL.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(HOSTS);
        if (debug) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        // Later requests use the new client; calls already enqueued stay on the old one.
        client = builder.build();
    }

    /**
     * Registers this device with the push service.
     */
    public static void initPush(Context context) {
        PushServiceFactory.init(context.getApplicationContext());
        PushServiceFactory.getCloudPushService().register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * The headers every API request carries: the session token.
     */
    public static HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // The current user's token, read each time a request is built.
        headers.put("token", UserSession.getCurrentUser().getToken());
        return headers;
    }

    public static Request.Builder newRequest(String url, HttpHeaders headers) {
        Request.Builder builder = new Request.Builder().url(resolve(url));
        for (Map.Entry<String, String> header : headers.headers.entrySet()) {
            // header() replaces any earlier value, so each name is sent once; a null value is sent
            // empty.
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        return builder;
    }

    /**
     * Sends the request and hands the response text, or the failure, to the callback on the main
     * thread.
     */
    public static void execute(final Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1: a transport failure has no HTTP status.
                deliverError(callback, new HttpError(e, -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on OkHttp's thread before posting; it can be read only
                    // once, and the response is closed in finally.
                    final String body = response.body().string();
                    // A reply outside 2xx goes to onFailure with its status, and the body is
                    // dropped.
                    if (!response.isSuccessful()) {
                        deliverError(callback, new HttpError(new IOException("HTTP " + response.code()), response.code()));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stale only because the session logged in again since it was sent:
                            // sent again with the session's token instead of logging in again.
                            String token = UserSession.getCurrentUser().getToken();
                            // Only an exact whole-body match counts, and only when the request
                            // carried a token that differs from the session's current one. A
                            // request already sent with the current token gets the reply as it is,
                            // so the resend can't loop.
                            if (body.equals(TOKEN_INVALID) && token != null && request.header("token") != null && !token.equals(request.header("token"))) {
                                // Sent again to the same callback, which gets that request's
                                // result.
                                execute(request.newBuilder().header("token", token).build(), callback);
                                return;
                            }
                            callback.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    // A failed body read keeps the HTTP status.
                    deliverError(callback, new HttpError(e, response.code()));
                } finally {
                    // Closed on every path, the resend included.
                    response.close();
                }
            }
        });
    }

    /**
     * Failures also reach the callback on the main thread.
     */
    static void deliverError(final HttpCallback callback, final HttpError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * A TreeMap sends the fields sorted by name. A null map gives an empty form, and null values
     * are sent empty.
     */
    public static FormBody toForm(TreeMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * POSTs the body to the path. The callback gets the response text.
     */
    public static void post(String url, RequestBody body, HttpCallback callback) {
        execute(newRequest(url, getHeaders()).post(body).build(), callback);
    }

    public static void post(String url, TreeMap<String, String> params, HttpCallback callback) {
        post(url, toForm(params), callback);
    }

    /**
     * POSTs the body to the path. The handler gets what 1 with the response text, or what -1 on
     * failure; a stale token logs in again and repeats the request first.
     */
    public static void post(String url, RequestBody body, Handler handler) {
        // BodyRequestCallback keeps the url and body so the request can be repeated after relogin.
        post(url, body, new BodyRequestCallback(handler, url, body));
    }

    public static void post(String url, TreeMap<String, String> params, Handler handler) {
        // ParamsRequestCallback keeps the params so the request can be rebuilt after relogin.
        post(url, toForm(params), new ParamsRequestCallback(handler, url, params));
    }

    /**
     * POSTs the body to the path; the response is parsed into the callback's type.
     */
    public static void post(String url, RequestBody body, ApiCallback callback) {
        post(url, body, callback.handler);
    }

    public static void post(String url, TreeMap<String, String> params, ApiCallback callback) {
        post(url, params, callback.handler);
    }

    /**
     * GETs the path with the params in its query.
     */
    public static void get(String url, TreeMap<String, String> params, HttpCallback callback) {
        // HttpUrl.get throws on a URL it can't parse; addQueryParameter encodes the values.
        HttpUrl.Builder query = HttpUrl.get(resolve(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        execute(newRequest(query.build().toString(), getHeaders()).get().build(), callback);
    }

    public static void get(String url, TreeMap<String, String> params, Handler handler) {
        get(url, params, new ParamsRequestCallback(handler, url, params));
    }

    /**
     * The requests whose token went stale while a log-in was already in flight; null when none is.
     */
    static List<LoginResponseHandler> reloginWaiting;

    /**
     * Logs in again with the saved mobile after the server called the token invalid; on success
     * the original request is repeated with its params, or its body when params is null. One log-in
     * runs at a time: requests that go stale meanwhile wait for its reply, so the session keeps
     * the server's last token.
     */
    public static void relogin(String url, TreeMap params, RequestBody body, Handler handler) {
        final LoginResponseHandler loginHandler = new LoginResponseHandler(params, url, handler, body);
        // A log-in is already in flight: this request waits for its reply instead of starting
        // another.
        if (reloginWaiting != null) {
            reloginWaiting.add(loginHandler);
            return;
        }
        // The first stale request starts the log-in and is its first waiter.
        reloginWaiting = new ArrayList<>();
        reloginWaiting.add(loginHandler);
        User user = UserSession.getCurrentUser();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", user.getMobile());
        builder.add("platform", "0");
        builder.add("device_system_name", Build.VERSION.RELEASE);
        builder.add("device_name", Build.BRAND + "(" + Build.MODEL + ")");
        builder.add("version", DeviceUtils.getAppVersionName(application()));
        builder.add("device_client_id", DeviceUtils.getDeviceClientId(application()));
        // Posted with the plain callback, so a failed log-in goes to the waiters and is never
        // itself retried through relogin.
        post("/UserApi/OneClickLogin", builder.build(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                reply(1, result);
            }

            @Override
            public void onFailure(HttpError error) {
                reply(-1, null);
            }

            void reply(int what, String result) {
                // Cleared before the waiters run, so a request that goes stale again starts a
                // fresh log-in instead of joining the finished one.
                List<LoginResponseHandler> waiting = reloginWaiting;
                reloginWaiting = null;
                for (LoginResponseHandler waiter : waiting) {
                    // what 1 carries the log-in reply, what -1 a failure; each waiter repeats or
                    // fails its own request.
                    waiter.sendMessage(waiter.obtainMessage(what, result));
                }
            }
        });
    }

    static Context application() {
        return com.talravia.jtchat.MyApplication.appContext;
    }

    /*------------------- JSON -------------------*/

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> List<T> parseList(String json, Class<T> type) {
        // getParameterized keeps the element type that List.class loses to erasure, so the items
        // are T, not maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    /*------------------- images -------------------*/

    public static void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).placeholder(R.mipmap.icon_user_male).error(R.mipmap.icon_user_male).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /**
     * A round avatar, with the default head while loading or without one.
     */
    public static void loadAvatar(ImageView view, String url) {
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform())
                .placeholder(R.mipmap.icon_user_male).error(R.mipmap.icon_user_male).into(view);
    }

    public static void loadThumbnail(ImageView view, String url) {
        // A copy at 20 % of the size shows while the full image loads.
        Glide.with(view).load(url).thumbnail(0.2f).into(view);
    }

    /**
     * The first frame of a video.
     */
    public static void loadVideoCover(ImageView view, String url) {
        // Glide's frame time is in microseconds; 0 is the first frame.
        Glide.with(view).load(url).apply(new RequestOptions().frame(0)).into(view);
    }

    /**
     * Shows one picture full screen.
     */
    public static void showImage(Activity activity, String url) {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        ImagePreviewActivity.start(activity, 0, list, true);
    }

    /**
     * Draws up to nine avatars in a square grid, as a group's avatar. Blocks while the images load.
     */
    public static Bitmap composeAvatars(Context context, List<String> urls) {
        // Avatars after the ninth are left out. One avatar gives one column, 2 to 4 give two, 5 to
        // 9 give three; an empty list gives a plain grey square.
        int count = Math.min(urls.size(), 9);
        int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
        int size = 150;
        // 150 / 3 = 50 px cells for 5 to 9 avatars and 75 px for 2 to 4; with 3 avatars the fourth
        // cell stays grey.
        int cell = size / columns;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            try {
                // get() blocks until the image is loaded, so callers run this off the main thread;
                // an avatar that fails leaves its cell grey.
                Bitmap avatar = Glide.with(context).asBitmap().load(urls.get(i)).submit(cell, cell).get();
                // Cell i sits at column i % columns and row i / columns: with three columns, i = 4
                // is drawn at 50, 50.
                int left = (i % columns) * cell;
                int top = (i / columns) * cell;
                canvas.drawBitmap(avatar, null, new Rect(left, top, left + cell, top + cell), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /*------------------- pickers -------------------*/

    public static PictureParameterStyle getPictureStyle(Context context) {
        return PictureParameterStyle.ofDefaultStyle();
    }

    /**
     * Picks up to max images for the request code.
     */
    public static void openPictureSelector(Activity activity, int max, int requestCode) {
        // Single selection when max is 1 or less.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.getInstance()).maxSelectNum(max)
                .selectionMode(max > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .forResult(requestCode);
    }

    public static void openPictureSelector(Activity activity, int requestCode) {
        openPictureSelector(activity, 1, requestCode);
    }

    /**
     * Picks up to max images, and videos too when withVideo is set; original lets the user send
     * the original file, compress compresses the picked images.
     */
    public static void openPicker(Activity activity, int max, int requestCode, boolean withVideo, boolean original, boolean compress) {
        PictureSelector.create(activity).openGallery(withVideo ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.getInstance()).maxSelectNum(max)
                .isOriginalImageControl(original).isCompress(compress)
                .forResult(requestCode);
    }

    public static void openPicker(Activity activity, int max, int requestCode, boolean withVideo, boolean original) {
        openPicker(activity, max, requestCode, withVideo, original, false);
    }

    /*------------------- status bar -------------------*/

    /**
     * Dark status bar text on a light bar; false where the system can't do it.
     */
    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        // The light status bar flag exists from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only this flag changes; the other system UI flags are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for the colour to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Lets the content draw under the status bar, or not.
     */
    public static void setFullScreenContent(Activity activity, boolean fitsSystemWindows) {
        View content = activity.findViewById(android.R.id.content);
        content.setFitsSystemWindows(fitsSystemWindows);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /*------------------- system settings -------------------*/

    public static int getVersionCode(Context context) {
        try {
            // 0 when the package info can't be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // false when there is no power service.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Whether the app may keep running in the background: not held back by battery optimisation.
     */
    public static boolean isBackgroundRunEnabled(Context context) {
        return isIgnoringBatteryOptimizations(context);
    }

    public static void openBackgroundSettings(Context context) {
        requestIgnoreBatteryOptimizations(context);
    }

    /**
     * A float saved in the app's settings ("share_data").
     */
    public static float get(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    /*------------------- files -------------------*/

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * A size in bytes as B, KB, MB or GB, e.g. 1536 gives "1.50KB".
     */
    public static String formatFileSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Stops at GB: 5 TB shows as "5120.00GB". Whole bytes print without decimals, so 512 gives
        // "512B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The default locale may write the decimal point as a comma, for example "1,50KB".
        return unit == 0 ? (long) size + units[0] : String.format(Locale.getDefault(), "%.2f%s", size, units[unit]);
    }

    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children go first, because a directory is deleted only when empty. listFiles is null for
        // a file or an unreadable directory, which is then deleted on its own.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // A failed delete is ignored, and what can't be deleted stays.
        dir.delete();
    }

    public static void deleteDir(String path) {
        deleteDir(new File(path));
    }

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // An unreadable directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * The size of the internal and external cache directories, formatted.
     */
    public static String getTotalCacheSize(Context context) {
        // A missing external cache directory counts as 0.
        return formatFileSize(sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir()));
    }

    /**
     * A directory for the app's own data under its files dir (or the external one when external
     * is set and mounted), made when missing.
     */
    public static String getStorageDir(Context context, String name, boolean external) {
        // Falls back to the internal files directory when external storage is not mounted.
        File root = external && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(root, name);
        // The result of mkdirs is not checked; the path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }

    public static FileInputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public static String readString(InputStream stream, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads to the end of the stream; the caller closes it.
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), charset);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /*------------------- bytes, big-endian -------------------*/

    public static byte[] toBytes(short value) {
        // Big-endian, ByteBuffer's default: 258 gives {0x01, 0x02}.
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    public static byte[] toBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] toBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // The parts are joined in order; a null part throws.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /*------------------- checks and JSON fields -------------------*/

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public static JSONObject optObject(JSONObject object, String key) {
        // A null object, or a missing or non-object value, gives null.
        return object == null ? null : object.optJSONObject(key);
    }

    /**
     * The object under key; when required, a missing one is an error.
     */
    public static JSONObject getObject(JSONObject object, String key, boolean required) {
        JSONObject value = optObject(object, key);
        if (required && value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        return object == null ? defaultValue : object.optInt(key, defaultValue);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        return object == null ? defaultValue : object.optString(key, defaultValue);
    }

    public static void remove(JSONObject object, String key) {
        object.remove(key);
    }
}
