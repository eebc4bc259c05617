// Stand-in for the call signalling server on port 3001: /createToken/ and the one room the
// signalling client joins: participants, text messages between them, published streams (with the
// publisher's SDP offer for the subscribers) and the events, fetched by long polling.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * The room's state; every request and poll synchronizes on this class, and a poll waits on it for
 * events.
 */
final class SignalingRelay {

    static final int PORT = 3001;
    static final long POLL_MS = 20_000L;
    /** A participant that has not polled for this long has left. */
    static final long GONE_MS = 60_000L;

    static final Map<String, StubServer.Route> routes = new HashMap<>();
    /** Token id → {user name, role}. */
    static final Map<String, String[]> tokens = new HashMap<>();
    static final Map<String, Participant> participants = new LinkedHashMap<>();
    static final Map<String, Stream> streams = new LinkedHashMap<>();

    static final class Participant {
        final String id = UUID.randomUUID().toString();
        final String user;
        final String role;
        final List<Map<String, Object>> events = new ArrayList<>();
        long lastSeen = System.currentTimeMillis();

        Participant(String user, String role) {
            this.user = user;
            this.role = role;
        }

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("role", role);
            m.put("user", user);
            return m;
        }
    }

    static final class Stream {
        final String id = UUID.randomUUID().toString();
        final String origin;
        final String sdp;

        Stream(String origin, String sdp) {
            this.origin = origin;
            this.sdp = sdp;
        }

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("origin", origin);
            return m;
        }
    }

    static void start() throws IOException {
        if (routes.isEmpty()) {
            route(routes, "/createToken/", false, SignalingRelay::createToken);
            route(routes, "/join", false, SignalingRelay::join);
            route(routes, "/poll", false, SignalingRelay::poll);
            route(routes, "/send", false, SignalingRelay::send);
            route(routes, "/publish", false, SignalingRelay::publish);
            route(routes, "/unpublish", false, SignalingRelay::unpublish);
            route(routes, "/subscribe", false, SignalingRelay::subscribe);
            route(routes, "/leave", false, SignalingRelay::leave);
        }
        synchronized (SignalingRelay.class) {
            tokens.clear();
            participants.clear();
            streams.clear();
        }
        StubServer.listen(PORT, routes);
    }

    // The reply body is the token itself: base64 JSON naming this server
    static synchronized String createToken(StubServer.Call call) {
        JsonObject body = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String tokenId = UUID.randomUUID().toString();
        tokens.put(tokenId, new String[]{body.get("username").getAsString(), body.get("role").getAsString()});
        JsonObject token = new JsonObject();
        token.addProperty("tokenId", tokenId);
        token.addProperty("host", StubServer.HOST + ":" + PORT);
        token.addProperty("secure", false);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Joins with a token; an earlier participant of the same user leaves first. */
    static synchronized String join(StubServer.Call call) {
        String[] user;
        try {
            JsonObject token = JsonParser.parseString(new String(Base64.getDecoder().decode(call.param("token")), StandardCharsets.UTF_8)).getAsJsonObject();
            user = tokens.remove(token.get("tokenId").getAsString());
        } catch (RuntimeException e) {
            user = null;
        }
        if (user == null) {
            return fail(401, "token无效");
        }
        expire();
        for (Participant p : new ArrayList<>(participants.values())) {
            if (p.user.equals(user[0])) {
                remove(p);
            }
        }
        Participant me = new Participant(user[0], user[1]);
        List<Object> others = new ArrayList<>();
        for (Participant p : participants.values()) {
            others.add(p.info());
            p.events.add(event("joined", me.info()));
        }
        participants.put(me.id, me);
        List<Object> published = new ArrayList<>();
        for (Stream s : streams.values()) {
            published.add(s.info());
        }
        Map<String, Object> data = me.info();
        data.put("participants", others);
        data.put("streams", published);
        SignalingRelay.class.notifyAll();
        return ok(data);
    }

    /** Returns the participant's events, waiting up to POLL_MS for one. */
    static synchronized String poll(StubServer.Call call) {
        Participant me = participants.get(call.param("id"));
        if (me == null) {
            return fail(404, "未加入");
        }
        long end = System.currentTimeMillis() + POLL_MS;
        me.lastSeen = System.currentTimeMillis();
        while (me.events.isEmpty() && participants.get(me.id) == me) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                SignalingRelay.class.wait(left);
            } catch (InterruptedException e) {
                // the server is stopping
                return fail(503, "服务已停止");
            }
        }
        me.lastSeen = System.currentTimeMillis();
        expire();
        List<Map<String, Object>> out = new ArrayList<>(me.events);
        me.events.clear();
        return ok(out);
    }

    static synchronized String send(StubServer.Call call) {
        Participant from = participants.get(call.param("id"));
        Participant to = participants.get(call.param("to"));
        if (from == null || to == null) {
            return fail(404, "对方不在线");
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", "text");
        e.put("from", from.id);
        e.put("to", "me");
        e.put("message", call.param("message"));
        to.events.add(e);
        SignalingRelay.class.notifyAll();
        return ok(null);
    }

    static synchronized String publish(StubServer.Call call) {
        Participant from = participants.get(call.param("id"));
        if (from == null) {
            return fail(404, "未加入");
        }
        Stream s = new Stream(from.id, call.param("sdp"));
        streams.put(s.id, s);
        broadcast(from, event("stream", s.info()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", s.id);
        return ok(data);
    }

    static synchronized String unpublish(StubServer.Call call) {
        Stream s = streams.get(call.param("stream"));
        if (s == null || !s.origin.equals(call.param("id"))) {
            return fail(404, "流不存在");
        }
        streams.remove(s.id);
        broadcast(participants.get(s.origin), event("stream-ended", s.info()));
        return ok(null);
    }

    static synchronized String subscribe(StubServer.Call call) {
        Stream s = streams.get(call.param("stream"));
        if (s == null || !participants.containsKey(call.param("id"))) {
            return fail(404, "流不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", UUID.randomUUID().toString());
        data.put("sdp", s.sdp);
        return ok(data);
    }

    static synchronized String leave(StubServer.Call call) {
        Participant p = participants.get(call.param("id"));
        if (p != null) {
            remove(p);
        }
        return ok(null);
    }

    /** Takes the participant and its streams out, telling the others. */
    static void remove(Participant p) {
        participants.remove(p.id);
        for (Iterator<Stream> it = streams.values().iterator(); it.hasNext(); ) {
            Stream s = it.next();
            if (s.origin.equals(p.id)) {
                it.remove();
                broadcast(p, event("stream-ended", s.info()));
            }
        }
        Map<String, Object> gone = new LinkedHashMap<>();
        gone.put("id", p.id);
        broadcast(p, event("left", gone));
        SignalingRelay.class.notifyAll();
    }

    static void expire() {
        long now = System.currentTimeMillis();
        for (Participant p : new ArrayList<>(participants.values())) {
            if (now - p.lastSeen > GONE_MS) {
                remove(p);
            }
        }
    }

    static void broadcast(Participant from, Map<String, Object> event) {
        for (Participant p : participants.values()) {
            if (p != from) {
                p.events.add(event);
            }
        }
        SignalingRelay.class.notifyAll();
    }

    static Map<String, Object> event(String type, Map<String, Object> data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("data", data);
        return e;
    }
}
