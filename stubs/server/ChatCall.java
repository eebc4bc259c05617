// Stand-in backend: the call events of /ChatApi/ChatCall. Rooms are kept in memory and each
// event goes on to its recipients' MQTT topics, as the clients' MqttCallManager reads them.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static server.StubServer.chat;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * The call signalling of both call stacks: room create/join/check, invite and cancel (friends
 * only), ring, refuse, SDP and ICE relay, leave. The sender is the account of the token.
 */
final class ChatCall {

    /** One event: gets the sender and the "data" text, returns the reply. */
    interface Event {
        String handle(Account sender, String data) throws Exception;
    }

    /** Event name → handler; other areas may add theirs. */
    static final Map<String, Event> events = new HashMap<>();
    /** Room id → its members' user ids, in join order. */
    static final Map<String, Set<Long>> rooms = new LinkedHashMap<>();

    static void routes() {
        route(chat, "/ChatApi/ChatCall", true, ChatCall::chatCall);
        events.put("__create", ChatCall::create);
        events.put("__join", ChatCall::join);
        events.put("__checkroom", (sender, data) -> room(data) != null ? ok(null) : fail("房间已失效"));
        events.put("__invite", (sender, data) -> invite(sender, data, "userList"));
        events.put("__p2p_invite", (sender, data) -> invite(sender, data, "targetId"));
        events.put("__cancel", (sender, data) -> cancel(data, "userList"));
        events.put("__p2p_cancel", (sender, data) -> cancel(data, "targetId"));
        events.put("__ring", (sender, data) -> relay("__ring", data, "toID", "fromID"));
        events.put("__reject", (sender, data) -> relay("__reject", data, "toID", "fromID", "refuseType"));
        events.put("__offer", (sender, data) -> relay("__offer", data, "userID", "sdp", "fromID"));
        events.put("__answer", (sender, data) -> relay("__answer", data, "userID", "sdp", "fromID"));
        events.put("__ice_candidate", ChatCall::iceCandidate);
        events.put("__leave", ChatCall::leave);
        events.put("__disconnect", (sender, data) -> relay("__disconnect", data, "userID", "fromID"));
        events.put("__audio", (sender, data) -> relay("__audio", data, "userID", "fromID"));
    }

    static String chatCall(StubServer.Call call) throws Exception {
        Event event = events.get(call.param("eventName"));
        if (event == null) {
            return fail("不支持的事件");
        }
        return event.handle(call.account, call.param("data"));
    }

    static synchronized Set<Long> room(String id) {
        return rooms.get(id);
    }

    /** Makes the room with its creator in it and tells the creator it is in (no one else yet). */
    static String create(Account sender, String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        String room = d.get("room").getAsString();
        synchronized (ChatCall.class) {
            rooms.put(room, new LinkedHashSet<>());
            rooms.get(room).add(sender.id);
        }
        JsonObject peers = new JsonObject();
        peers.addProperty("userID", String.valueOf(sender.id));
        peers.addProperty("connections", "");
        peers.addProperty("roomSize", d.get("roomSize").getAsString());
        send(sender.id, "__peers", peers, false);
        return ok(null);
    }

    /** Adds the sender to the room: it gets the members to connect to, they get the new peer. */
    static String join(Account sender, String data) {
        String room = JsonParser.parseString(data).getAsJsonObject().get("room").getAsString();
        Long[] members;
        synchronized (ChatCall.class) {
            Set<Long> set = rooms.get(room);
            if (set == null) {
                return fail("房间已失效");
            }
            set.remove(sender.id);
            members = set.toArray(new Long[0]);
            set.add(sender.id);
        }
        StringBuilder connections = new StringBuilder();
        JsonObject newPeer = new JsonObject();
        newPeer.addProperty("userID", String.valueOf(sender.id));
        for (Long member : members) {
            connections.append(connections.length() == 0 ? "" : ",").append(member);
            send(member, "__new_peer", newPeer, false);
        }
        JsonObject peers = new JsonObject();
        peers.addProperty("userID", String.valueOf(sender.id));
        peers.addProperty("connections", connections.toString());
        send(sender.id, "__peers", peers, false);
        return ok(null);
    }

    /** Passes the invite on with its time; code 201 when a callee is not the sender's friend. */
    static String invite(Account sender, String data, String calleeKey) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        String[] callees = d.get(calleeKey).getAsString().split(",");
        synchronized (Accounts.class) {
            for (String callee : callees) {
                if (!sender.friends.containsKey(Long.parseLong(callee.trim()))) {
                    return fail(201, "对方不是你的好友");
                }
            }
        }
        for (String callee : callees) {
            send(Long.parseLong(callee.trim()), d.has("senderId") ? "__p2p_invite" : "__invite", d, true);
        }
        return ok(null);
    }

    /** Ends the room and passes the cancel on to the callees. */
    static String cancel(String data, String calleeKey) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        synchronized (ChatCall.class) {
            rooms.remove(d.get("room").getAsString());
        }
        for (String callee : d.get(calleeKey).getAsString().split(",")) {
            send(Long.parseLong(callee.trim()), d.has("senderId") ? "__p2p_cancel" : "__cancel", d, false);
        }
        return ok(null);
    }

    /** The candidate goes to userID, with userID now naming the peer it came from. */
    static String iceCandidate(Account sender, String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("userID", d.get("fromID"));
        out.add("id", d.get("id"));
        out.add("label", d.get("label"));
        out.add("candidate", d.get("candidate"));
        send(d.get("userID").getAsLong(), "__ice_candidate", out, false);
        return ok(null);
    }

    /** The leaver is out of the room, which closes when fewer than two remain. */
    static String leave(Account sender, String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        synchronized (ChatCall.class) {
            Set<Long> set = rooms.get(d.get("room").getAsString());
            if (set != null) {
                set.remove(sender.id);
                if (set.size() < 2) {
                    rooms.remove(d.get("room").getAsString());
                }
            }
        }
        return relay("__leave", data, "userID", "fromID");
    }

    /** Sends the named fields of data to the user in toKey. */
    static String relay(String eventName, String data, String toKey, String... fields) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (d.has(f)) {
                out.add(f, d.get(f));
            }
        }
        send(d.get(toKey).getAsLong(), eventName, out, false);
        return ok(null);
    }

    static void send(long userId, String eventName, JsonObject data, boolean withTime) {
        JsonObject payload = new JsonObject();
        payload.addProperty("eventName", eventName);
        if (withTime) {
            payload.addProperty("time", System.currentTimeMillis());
        }
        payload.add("data", data);
        StubServer.publishToUser(userId, payload.toString());
    }
}
