// Stand-in backend: finding users, friend requests and per-friend settings (/FriendApi).
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.StubServer.GSON;
import static server.StubServer.api;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * Friendships are kept on both accounts (Account.friends: friend id to this side's settings);
 * requests wait on the receiver until accepted, refused or deleted. The other side hears of a
 * request, an acceptance and a deletion through a system message on its MQTT topic.
 */
final class Friends {

    /** Receiver id → sender id → the sender's pending request. */
    static final Map<Long, Map<Long, Request>> requests = new LinkedHashMap<>();
    static int nextRequestId = 1;

    /** A pending friend request; friend_nick is the name the sender gave the receiver. */
    static final class Request {
        final int id = nextRequestId++;
        final long from;
        final String verifyContent;
        final String friendNick;
        final String createTime = now();

        Request(long from, String verifyContent, String friendNick) {
            this.from = from;
            this.verifyContent = verifyContent;
            this.friendNick = friendNick;
        }
    }

    /** The per-friend settings as Contact fields, read through Account.friends. */
    static final String[] FLAGS = {"isreaddel", "isenablescreen", "isexitdelmsg", "iszwsb", "isopensspwd", "isfilemsgforward"};

    static void routes() {
        route(api, "/FriendApi/GetFriendByMobile", true, Friends::getFriendByMobile);
        route(api, "/FriendApi/GetFriendByCode", true, Friends::getFriendByCode);
        route(api, "/FriendApi/GetFriendIndex", true, Friends::getFriendIndex);
        route(api, "/FriendApi/AddFriend", true, Friends::addFriend);
        route(api, "/FriendApi/Delete", true, Friends::delete);
        route(api, "/FriendApi/SetFriendNickName", true, Friends::setFriendNickName);
        route(api, "/FriendApi/SetFriendListSetting", true, Friends::setFriendListSetting);
        route(api, "/FriendApi/SetFriendSetting", true, Friends::setFriendSetting);
        route(api, "/FriendApi/MyFriendRequestList", true, Friends::myFriendRequestList);
        route(api, "/FriendApi/DealWithFriendRequest", true, Friends::dealWithFriendRequest);
        route(api, "/FriendApi/DeleteRequest", true, Friends::deleteRequest);
    }

    // A user who turned "searchable" off is found only by friends
    static String getFriendByMobile(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account user = Accounts.byMobile.get(call.param("mobile"));
            if (user == null || user.issheachshow == 0 && !call.account.friends.containsKey(user.id) && user != call.account) {
                return fail("用户不存在");
            }
            return ok(friendDetail(call.account, user));
        }
    }

    // The code of a scanned QR card
    static String getFriendByCode(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account user = Accounts.byCode(call.param("code"));
            return user == null ? fail("用户不存在") : ok(friendDetail(call.account, user));
        }
    }

    static String getFriendIndex(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account user = Accounts.byId.get(toLong(call.param("id")));
            return user == null ? fail("用户不存在") : ok(friendDetail(call.account, user));
        }
    }

    // Friends at once when the other side does not verify, otherwise a pending request
    static String addFriend(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account me = call.account;
            Account to = Accounts.byId.get(toLong(call.param("to_user_id")));
            if (to == null) {
                return fail("用户不存在");
            }
            if (to == me) {
                return fail("不能添加自己为好友");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (me.friends.containsKey(to.id)) {
                if (!call.param("friend_nick").isEmpty()) {
                    me.friends.get(to.id).put("friend_nick", call.param("friend_nick"));
                }
                data.put("is_friend", true);
                return ok("你们已经是好友了", data);
            }
            if (!to.is_verify_friend) {
                befriend(me, to, call.param("friend_nick"), "");
                StubServer.publishToUser(to.id, notice(21, me, to.id, "我已添加你为好友，现在可以开始聊天了", null));
                data.put("is_friend", true);
                return ok("添加成功", data);
            }
            requests.computeIfAbsent(to.id, k -> new LinkedHashMap<>())
                    .put(me.id, new Request(me.id, call.param("verify_content"), call.param("friend_nick")));
            StubServer.publishToUser(to.id, notice(20, me, to.id, displayName(me) + "请求添加你为好友", null));
            data.put("is_friend", false);
            return ok("好友请求已发送", data);
        }
    }

    // Ends the friendship on both sides
    static String delete(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account me = call.account;
            Account friend = Accounts.byId.get(toLong(call.param("to_user_id")));
            if (friend == null || me.friends.remove(friend.id) == null) {
                return fail("对方不是你的好友");
            }
            friend.friends.remove(me.id);
            StubServer.publishToUser(friend.id, notice(23, me, friend.id, "你已被对方删除好友", null));
            return ok("删除成功", null);
        }
    }

    static String setFriendNickName(StubServer.Call call) {
        synchronized (Accounts.class) {
            Map<String, Object> settings = call.account.friends.get(toLong(call.param("to_user_id")));
            if (settings == null) {
                return fail("对方不是你的好友");
            }
            settings.put("friend_nick", call.param("nick_name"));
            return ok("设置成功", null);
        }
    }

    // One setting (3 read-burn, 6 pin, 7 do-not-disturb, 11 delete for the other side)
    static String setFriendListSetting(StubServer.Call call) {
        String field;
        switch (call.param("type")) {
            case "3": field = "isreaddel"; break;
            case "6": field = "topmsg"; break;
            case "7": field = "msgnotdisturb"; break;
            case "11": field = "is_del"; break;
            default: return fail("设置类型错误");
        }
        synchronized (Accounts.class) {
            for (long id : ids(call.param("list_user"))) {
                Map<String, Object> settings = call.account.friends.get(id);
                if (settings != null) {
                    settings.put(field, flag(call.param("val")));
                }
            }
            return ok("设置成功", null);
        }
    }

    // The whole set; the screenshot block also shows on the friend's side as noscreenshots
    static String setFriendSetting(StubServer.Call call) {
        synchronized (Accounts.class) {
            for (long id : ids(call.param("list_user"))) {
                Map<String, Object> settings = call.account.friends.get(id);
                if (settings == null) {
                    continue;
                }
                for (String name : FLAGS) {
                    if (call.params.containsKey(name)) {
                        settings.put(name, flag(call.param(name)));
                    }
                }
                for (String name : new String[]{"topmsg", "msgnotdisturb"}) {
                    if (call.params.containsKey(name)) {
                        settings.put(name, flag(call.param(name)));
                    }
                }
                if (call.params.containsKey("sspwd")) {
                    settings.put("sspwd", call.param("sspwd"));
                }
                Account friend = Accounts.byId.get(id);
                if (friend.friends.containsKey(call.account.id)) {
                    friend.friends.get(call.account.id).put("noscreenshots", settings.get("isenablescreen"));
                }
            }
            return ok("设置成功", null);
        }
    }

    // The requests still waiting on me
    static String myFriendRequestList(StubServer.Call call) {
        synchronized (Accounts.class) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Request r : requests.getOrDefault(call.account.id, new LinkedHashMap<>()).values()) {
                Account from = Accounts.byId.get(r.from);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", r.id);
                m.put("user_id", from.id);
                m.put("user_name", from.mobile);
                m.put("user_avatar", from.avatar);
                m.put("user_nick", displayName(from));
                m.put("user_mobile", from.mobile);
                m.put("user_type_id", 0);
                m.put("user_sex", from.sex);
                m.put("verify_content", r.verifyContent);
                m.put("state", 0);
                m.put("create_time", r.createTime);
                list.add(m);
            }
            return ok(list);
        }
    }

    // to_user_id is the sender of the request
    static String dealWithFriendRequest(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account me = call.account;
            Map<Long, Request> mine = requests.getOrDefault(me.id, new LinkedHashMap<>());
            Request r = mine.remove(toLong(call.param("to_user_id")));
            if (r == null) {
                return fail("好友请求不存在或已处理");
            }
            if (!"1".equals(call.param("is_agree"))) {
                return ok("已拒绝", null);
            }
            Account from = Accounts.byId.get(r.from);
            befriend(me, from, call.param("nick_name"), r.friendNick);
            requests.getOrDefault(from.id, new LinkedHashMap<>()).remove(me.id);
            StubServer.publishToUser(from.id, notice(21, me, from.id, "我通过了你的朋友验证请求，现在我们可以开始聊天了", null));
            return ok("已添加好友", null);
        }
    }

    static String deleteRequest(StubServer.Call call) {
        synchronized (Accounts.class) {
            Map<Long, Request> mine = requests.get(call.account.id);
            if (mine == null || mine.remove(toLong(call.param("to_user_id"))) == null) {
                return fail("好友请求不存在");
            }
            return ok("删除成功", null);
        }
    }

    /**
     * Makes the two friends, each with the name it gave the other (the other's name when blank);
     * a side that already has the other keeps its settings.
     */
    static void befriend(Account a, Account b, String aNamesB, String bNamesA) {
        a.friends.putIfAbsent(b.id, settings(aNamesB.isEmpty() ? displayName(b) : aNamesB));
        b.friends.putIfAbsent(a.id, settings(bNamesA.isEmpty() ? displayName(a) : bNamesA));
    }

    /** A new friendship's settings: all off. */
    static Map<String, Object> settings(String friendNick) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("friend_nick", friendNick);
        s.put("create_time", now());
        s.put("is_del", 0);
        s.put("is_hide", 0);
        s.put("is_black", 0);
        s.put("is_star", 0);
        s.put("topmsg", 0);
        s.put("msgnotdisturb", 0);
        s.put("noscreenshots", 0);
        for (String name : FLAGS) {
            s.put(name, 0);
        }
        s.put("sspwd", "");
        return s;
    }

    /**
     * The FriendDetail data for viewer looking at user: the user's public profile with the
     * viewer's settings for this friendship over its chat flags.
     */
    static Map<String, Object> friendDetail(Account viewer, Account user) {
        Map<String, Object> settings = viewer.friends.get(user.id);
        Map<String, Object> s = settings != null ? settings : settings("");
        JsonObject u = publicUser(user);
        for (String name : FLAGS) {
            u.addProperty(name, (Number) s.get(name));
        }
        u.addProperty("sspwd", (String) s.get("sspwd"));
        u.addProperty("is_del", (Number) s.get("is_del"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", u);
        data.put("is_friend", settings != null);
        data.put("is_verify_friend", user.is_verify_friend);
        data.put("is_hide", s.get("is_hide"));
        data.put("topmsg", s.get("topmsg"));
        data.put("msgnotdisturb", s.get("msgnotdisturb"));
        data.put("friend_nick", settings != null ? s.get("friend_nick") : "");
        data.put("noscreenshots", s.get("noscreenshots"));
        return data;
    }

    /** Another user's User object: a copy without its session, keys and passwords. */
    static JsonObject publicUser(Account user) {
        JsonObject u = GSON.toJsonTree(user).getAsJsonObject();
        for (String secret : new String[]{"token", "aes", "code", "uuid", "sspwd", "privacy_model_pwd", "device_client_id"}) {
            u.remove(secret);
        }
        return u;
    }

    /**
     * A system message (message_type 1) from one user to another's topic; group notices carry the
     * group's id, name and avatar.
     */
    static String notice(int type, Account from, long toId, String title, Groups.Group group) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("guid", UUID.randomUUID().toString());
        m.put("message_type", 1);
        m.put("type", type);
        m.put("title", title);
        m.put("content", title);
        m.put("senderId", from.id);
        m.put("targetId", group != null ? group.id : toId);
        m.put("from_user_id", from.id);
        m.put("from_user_name", displayName(from));
        m.put("from_user_avatar", from.avatar);
        if (group != null) {
            m.put("group_id", group.id);
            m.put("group_name", group.name);
            m.put("group_avatar", group.avatar);
        }
        m.put("create_time", now());
        return GSON.toJson(m);
    }

    static String displayName(Account a) {
        return a.nick_name.isEmpty() ? a.name : a.nick_name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON id array such as "[42,43]"; an unreadable list is empty. */
    static long[] ids(String json) {
        try {
            long[] ids = GSON.fromJson(json, long[].class);
            return ids == null ? new long[0] : ids;
        } catch (RuntimeException e) {
            return new long[0];
        }
    }

    /** A 0/1 setting as the clients send it: "1" or "true" is on. */
    static int flag(String value) {
        return "1".equals(value) || "true".equals(value) ? 1 : 0;
    }
}
