// Stand-in backend: the group store and its endpoints (/GroupApi, /Group/Edit).
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.api;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * Groups with their members and each member's own settings. The creator is the admin; only the
 * admin renames, adds, removes and dissolves. Members hear that they were added, removed or that
 * the group was dissolved through a system message (types 24, 25, 26).
 */
final class Groups {

    static final Map<Long, Group> byId = new LinkedHashMap<>();
    static long nextId = 20001;
    static int nextMemberId = 1;

    static final class Group {
        long id;
        String name;
        String introl = "";
        String avatar = "";
        String code;
        long admin;
        boolean available = true;
        final Map<Long, Member> members = new LinkedHashMap<>();
    }

    /** One member and its own settings for the group. */
    static final class Member {
        final int id = nextMemberId++;
        final String createTime = Friends.now();
        String nick = "";
        int isTop;
        int isNotDisturb;
        int isHide;
    }

    static void routes() {
        route(api, "/GroupApi/GetMyGroupList", true, Groups::getMyGroupList);
        route(api, "/GroupApi/GetGroupInfo", true, Groups::getGroupInfo);
        route(api, "/GroupApi/GetGroupUserList", true, Groups::getGroupUserList);
        route(api, "/GroupApi/SetGroupInfo", true, Groups::setGroupInfo);
        route(api, "/GroupApi/SetMineNick", true, Groups::setMineNick);
        route(api, "/GroupApi/Delete", true, Groups::delete);
        route(api, "/GroupApi/QuitGroupInfo", true, Groups::quitGroupInfo);
        route(api, "/GroupApi/RemoveGroupInfo", true, Groups::removeGroupInfo);
        route(api, "/GroupApi/BatchAddUser", true, Groups::batchAddUser);
        route(api, "/GroupApi/BatchAdd", true, Groups::batchAdd);
        route(api, "/Group/Edit", true, Groups::edit);
    }

    static String getMyGroupList(StubServer.Call call) {
        synchronized (Accounts.class) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group g : byId.values()) {
                if (g.available && g.members.containsKey(call.account.id)) {
                    list.add(info(g, call.account));
                }
            }
            return ok(list);
        }
    }

    // 400 once dissolved
    static String getGroupInfo(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = byId.get(Friends.toLong(call.param("id")));
            if (g == null || !g.available) {
                return fail(400, "该群聊已解散");
            }
            return ok(info(g, call.account));
        }
    }

    // Size or pageSize rows of the given page (from 1)
    static String getGroupUserList(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = joined(call, "group_id");
            if (g == null) {
                return fail("你不在该群聊中");
            }
            int page = Math.max(1, (int) Friends.toLong(call.param("page")));
            int size = (int) Friends.toLong(call.params.containsKey("pageSize") ? call.param("pageSize") : call.param("size"));
            if (size <= 0) {
                size = 30;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            int index = 0;
            for (Map.Entry<Long, Member> e : g.members.entrySet()) {
                if (index++ < (page - 1) * size || list.size() == size) {
                    continue;
                }
                Account user = Accounts.byId.get(e.getKey());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", e.getValue().id);
                m.put("user_id", user.id);
                m.put("user_name", user.name);
                m.put("user_avatar", user.avatar);
                m.put("user_nick_name", e.getValue().nick.isEmpty() ? Friends.displayName(user) : e.getValue().nick);
                m.put("user_type_name", user.id == g.admin ? "群主" : "成员");
                m.put("is_black", false);
                m.put("create_time", e.getValue().createTime);
                list.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", g.members.size());
            data.put("list", list);
            return ok(data);
        }
    }

    // My own pin (type 1) or do-not-disturb (type 2)
    static String setGroupInfo(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = joined(call, "id");
            if (g == null) {
                return fail("你不在该群聊中");
            }
            Member me = g.members.get(call.account.id);
            if ("1".equals(call.param("type"))) {
                me.isTop = Friends.flag(call.param("content"));
            } else if ("2".equals(call.param("type"))) {
                me.isNotDisturb = Friends.flag(call.param("content"));
            } else {
                return fail("设置类型错误");
            }
            return ok("设置成功", null);
        }
    }

    static String setMineNick(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = joined(call, "id");
            if (g == null) {
                return fail("你不在该群聊中");
            }
            if (call.param("name").trim().isEmpty()) {
                return fail("昵称不能为空");
            }
            g.members.get(call.account.id).nick = call.param("name").trim();
            return ok("设置成功", null);
        }
    }

    // Dissolve (admin)
    static String delete(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = administered(call, "id");
            if (g == null) {
                return fail("只有群主可以解散群聊");
            }
            g.available = false;
            for (long id : g.members.keySet()) {
                if (id != call.account.id) {
                    StubServer.publishToUser(id, Friends.notice(26, call.account, id, "群主已解散该群聊", g));
                }
            }
            return ok("群聊已解散", null);
        }
    }

    // The admin dissolves instead of leaving
    static String quitGroupInfo(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = joined(call, "group_id");
            if (g == null) {
                return fail("你不在该群聊中");
            }
            if (g.admin == call.account.id) {
                return fail("群主不能退出群聊，请解散群聊");
            }
            g.members.remove(call.account.id);
            setAvatar(g, call.param("avatar"));
            return ok("已退出群聊", null);
        }
    }

    // Admin only
    static String removeGroupInfo(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = administered(call, "group_id");
            if (g == null) {
                return fail("只有群主可以移除成员");
            }
            long id = Friends.toLong(call.param("group_user_id"));
            if (id == g.admin || g.members.remove(id) == null) {
                return fail("该成员不在群聊中");
            }
            setAvatar(g, call.param("avatar"));
            StubServer.publishToUser(id, Friends.notice(25, call.account, id, "你已被移出群聊", g));
            return ok("移除成功", null);
        }
    }

    // Admin only
    static String batchAddUser(StubServer.Call call) {
        synchronized (Accounts.class) {
            Group g = administered(call, "group_id");
            if (g == null) {
                return fail("只有群主可以添加成员");
            }
            setAvatar(g, call.param("avatar"));
            add(g, call.account, Friends.ids(call.param("list_user")));
            return ok("添加成功", null);
        }
    }

    // Creates the group with me as admin
    static String batchAdd(StubServer.Call call) {
        synchronized (Accounts.class) {
            long[] ids = Friends.ids(call.param("list_user"));
            if (ids.length == 0) {
                return fail("请选择群成员");
            }
            Group g = new Group();
            g.id = nextId++;
            g.code = String.valueOf(g.id);
            g.name = call.param("name").isEmpty() ? "群聊" : call.param("name");
            g.admin = call.account.id;
            g.members.put(call.account.id, new Member());
            setAvatar(g, call.param("avatar"));
            byId.put(g.id, g);
            add(g, call.account, ids);
            return ok("创建成功", info(g, call.account));
        }
    }

    // A form, or multipart with the new avatar file (admin)
    static String edit(StubServer.Call call) {
        synchronized (Accounts.class) {
            MultipartForm form = MultipartForm.parse(call.body);
            call.params.putAll(form.fields);
            Group g = administered(call, "id");
            if (g == null) {
                return fail("只有群主可以修改群资料");
            }
            g.name = call.param("name").isEmpty() ? "群聊" : call.param("name");
            g.introl = call.param("introl");
            MultipartForm.Part avatar = form.file("avatar");
            if (avatar != null) {
                g.avatar = MultipartForm.dataUrl(avatar);
            }
            return ok("修改成功", info(g, call.account));
        }
    }

    /** Adds the accounts not yet in the group and tells each that it joined. */
    static void add(Group g, Account by, long[] ids) {
        for (long id : ids) {
            if (Accounts.byId.containsKey(id) && !g.members.containsKey(id)) {
                g.members.put(id, new Member());
                StubServer.publishToUser(id, Friends.notice(24, by, id, "\"" + Friends.displayName(by) + "\"邀请你加入了群聊", g));
            }
        }
    }

    /** The rebuilt grid image the client sends as Base64; ignored when empty or unreadable. */
    static void setAvatar(Group g, String base64) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(base64);
            if (image.length > 0) {
                g.avatar = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** The group named by the field when it is available and the caller is in it. */
    static Group joined(StubServer.Call call, String field) {
        Group g = byId.get(Friends.toLong(call.param(field)));
        return g != null && g.available && g.members.containsKey(call.account.id) ? g : null;
    }

    static Group administered(StubServer.Call call, String field) {
        Group g = joined(call, field);
        return g != null && g.admin == call.account.id ? g : null;
    }

    /** A GroupInfo as the given user sees it. */
    static Map<String, Object> info(Group g, Account viewer) {
        Member me = g.members.get(viewer.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("introl", g.introl);
        m.put("user_nick_name", me == null ? "" : me.nick);
        m.put("avatar", g.avatar);
        m.put("is_join", me != null);
        m.put("is_admin", g.admin == viewer.id);
        m.put("is_not_disturb", me == null ? 0 : me.isNotDisturb);
        m.put("is_top", me == null ? 0 : me.isTop);
        m.put("is_available", g.available ? 1 : 0);
        m.put("is_hide", me == null ? 0 : me.isHide);
        m.put("user_count", g.members.size());
        m.put("code", g.code);
        return m;
    }
}
