// Stand-in backend: contacts and friend requests (/FriendApi).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.api;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * The friend endpoints; a contact is the friend's profile with this friendship's settings over it.
 */
final class FriendApi {

    static void routes() {
        route(api, "/FriendApi/GetFriendList", true, FriendApi::getFriendList);
    }

    static String getFriendList(StubServer.Call call) {
        synchronized (Accounts.class) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : call.account.friends.entrySet()) {
                list.add(contact(Accounts.byId.get(e.getKey()), e.getValue()));
            }
            return ok(list);
        }
    }

    /** A Contact as the client reads it. */
    static Map<String, Object> contact(Account friend, Map<String, Object> settings) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("user_id", friend.id);
        c.put("user_name", friend.nick_name.isEmpty() ? friend.name : friend.nick_name);
        c.put("user_mobile", friend.mobile);
        c.put("user_sex", friend.sex);
        c.put("user_avatar", friend.avatar);
        c.put("is_del", friend.is_del);
        c.put("is_friend", true);
        c.put("isfilemsgforward", friend.isfilemsgforward);
        c.put("isopensspwd", friend.isopensspwd);
        c.put("sspwd", friend.sspwd);
        c.put("iszwsb", friend.iszwsb);
        c.put("isexitdelmsg", friend.isexitdelmsg);
        c.put("isreaddel", friend.isreaddel);
        c.put("isenablescreen", friend.isenablescreen);
        c.putAll(settings);
        return c;
    }
}
