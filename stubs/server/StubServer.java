// Stand-in for the app's backend servers: the API and files (9011), uploads (9012), the chat API
// (9013) and the MQTT broker (1883), all on 127.0.0.1 with their state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the listeners, routes each request to its endpoint, checks the session token and writes
 * the {code, msg, data} replies.
 */
public class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int API_PORT = 9011;
    public static final int UPLOAD_PORT = 9012;
    public static final int CHAT_PORT = 9013;

    /** The reply the client compares as a raw string to start its re-login. */
    static final String TOKEN_INVALID = "{\"code\":201,\"msg\":\"Token无效！\"}";
    /** Code of an ordinary refusal; the client shows its msg. */
    static final int FAIL = 202;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Routes per port: path → endpoint. */
    static final Map<String, Route> api = new HashMap<>();
    static final Map<String, Route> upload = new HashMap<>();
    static final Map<String, Route> chat = new HashMap<>();

    static final List<HttpServer> servers = new ArrayList<>();
    static ExecutorService executor;

    /** What the update check reports; 1 is the app's own versionCode, so no update by default. */
    static int versionNumber = 1;
    static String version = "1.0";
    static boolean forceUpdate;
    static String updateContent = "";

    /** One endpoint: gets the request, returns the JSON body. */
    interface Handler {
        String handle(Call call) throws Exception;
    }

    static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its query and form fields, raw body, and the account of its token. */
    static final class Call {
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body;
        Account account;

        /** The field's value, or "" when it was not sent. */
        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        try {
            if (api.isEmpty()) {
                route(api, "/AppApi/GetUpdateInfo", true, StubServer::getUpdateInfo);
                Accounts.routes();
                FriendApi.routes();
                ChatCall.routes();
                Friends.routes();
                Groups.routes();
                UserSettings.routes();
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            listen(API_PORT, api);
            listen(UPLOAD_PORT, upload);
            listen(CHAT_PORT, chat);
            ChatApi.start();
            SignalingRelay.start();
            TaskApi.routes();
            Devices.routes();
            Broker.start();
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        Broker.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on " + HOST + ": " + API_PORT + ", " + UPLOAD_PORT + ", " + CHAT_PORT + ", mqtt " + Broker.PORT);
        Thread.currentThread().join();
    }

    /** The SMS code last "sent" to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return Accounts.lastSmsCode(mobile);
    }

    /** Sets what the update check reports as the latest version. */
    public static synchronized void setLatestVersion(int versionNumber, String version, boolean forceUpdate, String updateContent) {
        StubServer.versionNumber = versionNumber;
        StubServer.version = version;
        StubServer.forceUpdate = forceUpdate;
        StubServer.updateContent = updateContent;
    }

    /** Publishes a JSON payload to the user's topic ajchat/p2p/umqtt_<userId> (QoS 1). */
    public static void publishToUser(long userId, String json) {
        Broker.publish(Broker.TOPIC_PREFIX + userId, json);
    }

    /** Whether a client listens on the user's topic, so that what is published there reaches it. */
    public static boolean listening(long userId) {
        return Broker.subscribed(Broker.TOPIC_PREFIX + userId);
    }

    static void route(Map<String, Route> port, String path, boolean auth, Handler handler) {
        port.put(path, new Route(auth, handler));
    }

    static String ok(Object data) {
        return ok("成功", data);
    }

    static String ok(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        reply.put("msg", msg);
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    static String fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return GSON.toJson(reply);
    }

    static String fail(String msg) {
        return fail(FAIL, msg);
    }

    static synchronized String getUpdateInfo(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version_number", versionNumber);
        data.put("version", version);
        data.put("file_size", "20.5M");
        data.put("force_update", forceUpdate ? 1 : 0);
        data.put("update_content", updateContent);
        data.put("download_url", "http://download.example:9011/app/jtchat.apk");
        data.put("time", System.currentTimeMillis() / 1000L);
        return ok(data);
    }

    static void listen(int port, Map<String, Route> routes) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        s.createContext("/", exchange -> serve(exchange, routes));
        s.setExecutor(executor);
        s.start();
        servers.add(s);
    }

    static void serve(HttpExchange exchange, Map<String, Route> routes) throws IOException {
        int status = 200;
        String reply;
        try {
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            call.body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
            }
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                status = 404;
                reply = fail(404, "接口不存在");
            } else {
                if (route.auth) {
                    String token = exchange.getRequestHeaders().getFirst("token");
                    call.account = Accounts.byToken(token != null ? token : call.params.get("token"));
                }
                reply = route.auth && call.account == null ? TOKEN_INVALID : route.handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(500, "服务器错误");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
