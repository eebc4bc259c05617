// Stand-in backend: what the device side asks for outside the API's other parts: the Huawei push
// token (/UserApi/SetPushTokenk) and the update APK that the update check's download_url names
// (on 9011).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import static server.StubServer.api;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * Keeps each account's push token, and serves the update APK at /app/jtchat.apk.
 */
public final class Devices {

    static final String APK_PATH = "/app/jtchat.apk";
    /** The APK's bytes: a zip's signature and filler, enough for a few progress steps. */
    static final byte[] APK = new byte[256 * 1024];
    /** Account id → the push token it uploaded last. */
    static final Map<Long, String> pushTokens = new HashMap<>();

    static {
        APK[0] = 'P';
        APK[1] = 'K';
        APK[2] = 3;
        APK[3] = 4;
    }

    /** Registers the push-token route; the APK goes on the API server once it listens. */
    static void routes() {
        route(api, "/UserApi/SetPushTokenk", true, Devices::setPushToken);
        for (HttpServer s : StubServer.servers) {
            if (s.getAddress().getPort() == StubServer.API_PORT) {
                s.createContext(APK_PATH, Devices::serveApk);
            }
        }
    }

    /** The push token the account of this mobile uploaded last, or null. */
    public static String pushToken(String mobile) {
        synchronized (Accounts.class) {
            Account account = Accounts.byMobile.get(mobile);
            return account == null ? null : pushTokens.get(account.id);
        }
    }

    /** The update APK's size in bytes. */
    public static int apkSize() {
        return APK.length;
    }

    // The token travels in the form key "nick"
    static String setPushToken(StubServer.Call call) {
        synchronized (Accounts.class) {
            pushTokens.put(call.account.id, call.param("nick"));
        }
        return ok(null);
    }

    static void serveApk(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, APK.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(APK);
        }
    }
}
