// Stand-in backend: the user's own settings and profile (/UserApi, /User,
// UserHandler.ashx).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.GSON;
import static server.StubServer.api;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * Security flags, friend verification, the read-burn delay, the privacy space (its mode, password
 * and hidden friends and groups), the avatar upload, feedback and the profile form.
 */
final class UserSettings {

    static final String[] FLAGS = {"isshowno", "issheachshow", "isreaddel", "isenablescreen", "isexitdelmsg", "iszwsb", "isopensspwd", "isfilemsgforward"};

    /** Feedback received, oldest first. */
    static final List<Feedback> feedback = new ArrayList<>();
    /** Profile fields of the last profile form that the account object has no place for. */
    static final Map<Long, JsonObject> profiles = new LinkedHashMap<>();

    static final class Feedback {
        final long userId;
        final String content;
        final List<MultipartForm.Part> images;

        Feedback(long userId, String content, List<MultipartForm.Part> images) {
            this.userId = userId;
            this.content = content;
            this.images = images;
        }
    }

    static void routes() {
        route(api, "/UserApi/UserSetting", true, UserSettings::userSetting);
        route(api, "/UserApi/SetUserVerifyFriend", true, UserSettings::setUserVerifyFriend);
        route(api, "/UserApi/SetReadDelTime", true, UserSettings::setReadDelTime);
        route(api, "/UserApi/SetPrivacyModel", true, UserSettings::setPrivacyModel);
        route(api, "/User/SetMineAvatar", true, UserSettings::setMineAvatar);
        route(api, "/User/AddFeedback", true, UserSettings::addFeedback);
        route(api, "/UserHandler.ashx", true, UserSettings::userHandler);
    }

    // The flags sent, and the gesture pattern ("" = none)
    static String userSetting(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account a = call.account;
            for (String name : FLAGS) {
                if (call.params.containsKey(name)) {
                    int v = Friends.flag(call.param(name));
                    switch (name) {
                        case "isshowno": a.isshowno = v; break;
                        case "issheachshow": a.issheachshow = v; break;
                        case "isreaddel": a.isreaddel = v; break;
                        case "isenablescreen": a.isenablescreen = v; break;
                        case "isexitdelmsg": a.isexitdelmsg = v; break;
                        case "iszwsb": a.iszwsb = v; break;
                        case "isopensspwd": a.isopensspwd = v; break;
                        default: a.isfilemsgforward = v; break;
                    }
                }
            }
            if (call.params.containsKey("sspwd")) {
                a.sspwd = call.param("sspwd");
            }
            return ok("设置成功", null);
        }
    }

    static String setUserVerifyFriend(StubServer.Call call) {
        synchronized (Accounts.class) {
            call.account.is_verify_friend = Boolean.parseBoolean(call.param("is_verify_friend"));
            return ok("设置成功", null);
        }
    }

    static String setReadDelTime(StubServer.Call call) {
        synchronized (Accounts.class) {
            String time = call.param("time");
            if (!time.equals("20") && !time.equals("60") && !time.equals("120")) {
                return fail("时间设置错误");
            }
            call.account.delete_time = Integer.parseInt(time);
            return ok("设置成功", null);
        }
    }

    // 1 mode on/off, 2 hide/unhide friends and groups, 3 password, 4 clear the space (and its password)
    static String setPrivacyModel(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account a = call.account;
            switch (call.param("type")) {
                case "1":
                    a.privacy_model_isopen = Friends.flag(call.param("val"));
                    return ok(a.privacy_model_isopen == 1 ? "已进入隐私空间" : "已退出隐私空间", null);
                case "2": {
                    int hide = Friends.flag(call.param("val"));
                    for (long id : Friends.ids(call.param("list_user"))) {
                        if (a.friends.containsKey(id)) {
                            a.friends.get(id).put("is_hide", hide);
                        }
                    }
                    for (long id : Friends.ids(call.param("list_group"))) {
                        Groups.Group g = Groups.byId.get(id);
                        if (g != null && g.members.containsKey(a.id)) {
                            g.members.get(a.id).isHide = hide;
                        }
                    }
                    return ok("设置成功", null);
                }
                case "3":
                    if (call.param("val").length() != 6) {
                        return fail("请输入6位密码");
                    }
                    a.privacy_model_pwd = call.param("val");
                    return ok("密码设置成功", null);
                case "4":
                    for (Map<String, Object> settings : a.friends.values()) {
                        settings.put("is_hide", 0);
                    }
                    for (Groups.Group g : Groups.byId.values()) {
                        if (g.members.containsKey(a.id)) {
                            g.members.get(a.id).isHide = 0;
                        }
                    }
                    a.privacy_model_isopen = 0;
                    a.privacy_model_pwd = "";
                    return ok("隐私空间已清空", null);
                default:
                    return fail("设置类型错误");
            }
        }
    }

    // Multipart file "avatar"; data = the new avatar URL
    static String setMineAvatar(StubServer.Call call) {
        MultipartForm.Part avatar = MultipartForm.parse(call.body).file("avatar");
        if (avatar == null || avatar.data.length == 0) {
            return fail("请选择头像");
        }
        synchronized (Accounts.class) {
            call.account.avatar = MultipartForm.dataUrl(avatar);
            return ok("上传成功", call.account.avatar);
        }
    }

    // Multipart "content" and any number of "avatar" images
    static String addFeedback(StubServer.Call call) {
        MultipartForm form = MultipartForm.parse(call.body);
        String content = form.fields.getOrDefault("content", call.param("content")).trim();
        if (content.isEmpty()) {
            return fail("请填写反馈内容");
        }
        List<MultipartForm.Part> images = new ArrayList<>();
        for (MultipartForm.Part part : form.files) {
            if (part.name.equals("avatar")) {
                images.add(part);
            }
        }
        synchronized (Accounts.class) {
            feedback.add(new Feedback(call.account.id, content, images));
        }
        return ok("提交成功", null);
    }

    // Action=updateuser with the profile as JSON; this endpoint answers code "1" (a string)
    static String userHandler(StubServer.Call call) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject data;
        try {
            data = GSON.fromJson(call.param("data"), JsonObject.class);
        } catch (RuntimeException e) {
            data = null;
        }
        synchronized (Accounts.class) {
            Account a = call.account;
            if (!"updateuser".equals(call.param("action")) || data == null || !data.has("ID")
                    || Friends.toLong(data.get("ID").getAsString()) != a.id) {
                reply.put("code", "0");
                reply.put("msg", "参数错误");
                return GSON.toJson(reply);
            }
            if (data.has("NAME") && !data.get("NAME").getAsString().trim().isEmpty()) {
                a.nick_name = data.get("NAME").getAsString().trim();
            }
            if (data.has("USERSEX")) {
                a.sex = "2".equals(data.get("USERSEX").getAsString()) ? 1 : 0;
            }
            if (data.has("LOGOIMGURL") && !data.get("LOGOIMGURL").getAsString().isEmpty()) {
                byte[] image = Base64.getMimeDecoder().decode(data.get("LOGOIMGURL").getAsString());
                a.avatar = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image);
            }
            JsonObject rest = profiles.computeIfAbsent(a.id, k -> new JsonObject());
            for (String name : new String[]{"BIRTHDAY", "ADDRESS", "LIKES"}) {
                if (data.has(name)) {
                    rest.add(name, data.get(name));
                }
            }
            reply.put("code", "1");
            reply.put("msg", "修改成功");
            return GSON.toJson(reply);
        }
    }
}
