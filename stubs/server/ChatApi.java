// Stand-in backend: the chat service (/ChatApi, /ChatServiceApi on 9013, with the "__withdrawal"
// call event) and the chat files (/UploadFile on 9012, and their downloads).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.awt.image.BufferedImage;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static server.StubServer.GSON;
import static server.StubServer.chat;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;
import static server.StubServer.upload;

/**
 * Each message sent is stored and published as Message JSON to every recipient's MQTT topic;
 * the sender gets it back with the server's guid and time. Text sealed under the sender's key
 * (secret messages, private talks) is re-sealed under each recipient's key. Uploaded files are
 * kept in memory under a code and served at their file_url.
 */
final class ChatApi {

    static final long MAX_FILE = 100L * 1024 * 1024;
    static final String FILES_PATH = "/UploadFile/File/";
    static final SecureRandom random = new SecureRandom();

    /** What is kept of a sent message: who sent it, and the group for a group message. */
    static final class Sent {
        final long sender;
        final long group;

        Sent(long sender, long group) {
            this.sender = sender;
            this.group = group;
        }
    }

    /** One uploaded file. */
    static final class StoredFile {
        final String code = UUID.randomUUID().toString().replace("-", "");
        String name;
        String type;
        byte[] data;
        int width;
        int height;
    }

    static final Map<String, Sent> sent = new HashMap<>();
    static final Map<String, StoredFile> files = new HashMap<>();
    /** User id → when it last said it is online. */
    static final Map<Long, Long> online = new HashMap<>();

    /** Registers the routes; the file downloads go on the upload server once it listens. */
    static void start() {
        route(chat, "/ChatApi/Chat", true, ChatApi::chat);
        route(chat, "/ChatApi/GroupChat", true, ChatApi::groupChat);
        route(chat, "/ChatApi/PrivateTalk", true, ChatApi::privateTalk);
        route(chat, "/ChatServiceApi/SetStatus", true, ChatApi::setStatus);
        route(upload, "/UploadFile/UploadFile", true, ChatApi::uploadFile);
        route(upload, "/UploadFile/GetUploadFile", true, ChatApi::getUploadFile);
        ChatCall.events.put("__withdrawal", ChatApi::withdrawal);
        for (HttpServer server : StubServer.servers) {
            if (server.getAddress().getPort() == StubServer.UPLOAD_PORT) {
                server.createContext(FILES_PATH, ChatApi::download);
            }
        }
    }

    // message_type 2 (chat) or 7 (private talk) to one friend, or to oneself
    static String chat(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account sender = call.account;
            Account to = Accounts.byId.get(Friends.toLong(call.param("to_user_id")));
            if (to == null) {
                return fail("用户不存在");
            }
            Map<String, Object> friendship = sender.friends.get(to.id);
            if (to != sender && friendship == null) {
                return fail(201, "对方不是你的好友，发送失败");
            }
            int type = (int) Friends.toLong(call.param("type"));
            int messageType = (int) Friends.toLong(call.param("message_type"));
            boolean secret = "1".equals(call.param("is_private"));
            Map<String, Object> m = message(sender, messageType, type, call.param("content"), call.param("from"));
            m.put("title", title(type, call.param("content"), secret || messageType == 7));
            m.put("targetId", to.id);
            m.put("is_private", secret ? 1 : 0);
            m.put("isfilemsgforward", "1".equals(call.param("isfilemsgforward")));
            m.put("isreaddel", friendship != null && Integer.valueOf(1).equals(friendship.get("isreaddel")));
            sent.put((String) m.get("guid"), new Sent(sender.id, 0));
            if (to != sender) {
                Map<String, Object> settings = to.friends.get(sender.id);
                deliver(m, sender, to, settings != null && Integer.valueOf(1).equals(settings.get("msgnotdisturb")));
            }
            return ok(m);
        }
    }

    // To every other member of the group
    static String groupChat(StubServer.Call call) {
        synchronized (Accounts.class) {
            Account sender = call.account;
            Groups.Group g = Groups.byId.get(Friends.toLong(call.param("group_id")));
            if (g == null || !g.available) {
                return fail(201, "该群聊已解散");
            }
            Groups.Member me = g.members.get(sender.id);
            if (me == null) {
                return fail(201, "你已不在该群聊中");
            }
            int type = (int) Friends.toLong(call.param("type"));
            Map<String, Object> m = message(sender, 3, type, call.param("content"), call.param("from"));
            m.put("title", title(type, call.param("content"), false));
            m.put("targetId", g.id);
            m.put("group_id", g.id);
            m.put("group_name", g.name);
            m.put("group_avatar", g.avatar);
            m.put("extend", call.param("extend"));
            if (!me.nick.isEmpty()) {
                m.put("from_user_name", me.nick);
            }
            sent.put((String) m.get("guid"), new Sent(sender.id, g.id));
            for (Map.Entry<Long, Groups.Member> e : g.members.entrySet()) {
                if (e.getKey() != sender.id) {
                    deliver(m, sender, Accounts.byId.get(e.getKey()), e.getValue().isNotDisturb == 1);
                }
            }
            return ok(m);
        }
    }

    // Invite (1), accept (2), deny (3), cancel (4), hang up (5), heartbeat (6)
    static String privateTalk(StubServer.Call call) {
        synchronized (Accounts.class) {
            long friendId = Friends.toLong(call.param("friend_id"));
            if (!call.account.friends.containsKey(friendId)) {
                return fail(201, "对方不是你的好友");
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("eventName", "PrivateTalk");
            event.put("type", (int) Friends.toLong(call.param("type")));
            event.put("friend_id", call.account.id);
            event.put("time", Friends.now());
            StubServer.publishToUser(friendId, GSON.toJson(event));
            return ok(null);
        }
    }

    // The client's heartbeat while it is signed in
    static synchronized String setStatus(StubServer.Call call) {
        online.put(call.account.id, System.currentTimeMillis());
        return ok(null);
    }

    // The "__withdrawal" call event: only the sender destroys; a group's members are told
    static String withdrawal(Account sender, String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        String guid = d.get("guid").getAsString();
        synchronized (Accounts.class) {
            Sent s = sent.get(guid);
            if (s == null || s.sender != sender.id) {
                return fail("消息不存在或不能销毁");
            }
            Groups.Group g = Groups.byId.get(s.group);
            if (g != null) {
                JsonObject event = new JsonObject();
                event.addProperty("eventName", "withdrawal");
                event.addProperty("guid", guid);
                event.addProperty("user_id", sender.id);
                for (Long member : g.members.keySet()) {
                    if (member != sender.id) {
                        StubServer.publishToUser(member, event.toString());
                    }
                }
            }
            return ok(null);
        }
    }

    // Multipart field "file"; the reply is the FileMsgBody of the stored file
    static String uploadFile(StubServer.Call call) {
        MultipartForm.Part part = MultipartForm.parse(call.body).file("file");
        if (part == null) {
            return fail("没有上传文件");
        }
        if (part.data.length > MAX_FILE) {
            return fail(800, "文件不能超过100M");
        }
        StoredFile f = new StoredFile();
        f.name = part.fileName;
        int dot = part.fileName.lastIndexOf('.');
        f.type = dot < 0 ? "" : part.fileName.substring(dot).toLowerCase();
        f.data = part.data;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
            if (image != null) {
                f.width = image.getWidth();
                f.height = image.getHeight();
            }
        } catch (IOException | RuntimeException e) {
            // Not a picture: no size.
        }
        synchronized (ChatApi.class) {
            files.put(f.code, f);
        }
        return ok(fileBody(f));
    }

    static synchronized String getUploadFile(StubServer.Call call) {
        StoredFile f = files.get(call.param("code"));
        return f == null ? fail("文件不存在") : ok(fileBody(f));
    }

    /** GET <FILES_PATH><code>/<name>: the stored file's bytes. */
    static void download(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
        StoredFile f;
        synchronized (ChatApi.class) {
            f = files.get(rest.split("/")[0]);
        }
        if (f == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, f.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(f.data);
        }
    }

    static Map<String, Object> fileBody(StoredFile f) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", f.code);
        body.put("file_type", f.type);
        body.put("file_name", f.name);
        body.put("file_url", "http://upload.example:" + StubServer.UPLOAD_PORT + FILES_PATH + f.code + "/"
                + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
        body.put("file_size", f.data.length);
        body.put("image_height", f.height);
        body.put("image_width", f.width);
        return body;
    }

    /** A new Message from the sender, as the clients read it. */
    static Map<String, Object> message(Account sender, int messageType, int type, String content, String from) {
        long now = System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("guid", UUID.randomUUID().toString());
        m.put("message_type", messageType);
        m.put("type", type);
        m.put("content", content);
        m.put("extend", "");
        m.put("senderId", sender.id);
        m.put("from_user_id", sender.id);
        m.put("from_user_name", Friends.displayName(sender));
        m.put("from_user_avatar", sender.avatar);
        m.put("group_id", 0);
        m.put("device_id", sender.device_client_id);
        m.put("create_time", Friends.now());
        m.put("time", now);
        m.put("from_client_type", (int) Friends.toLong(from));
        m.put("isreaddel", false);
        m.put("isfilemsgforward", false);
        m.put("msgnotdisturb", false);
        m.put("is_private", 0);
        return m;
    }

    /** The conversation line: the text itself, a secret's mark, or the kind of attachment. */
    static String title(int type, String content, boolean secret) {
        switch (type) {
            case 0:
                return secret ? "[密信]" : content;
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            case 3:
                return "[文件]";
            case 4:
                return "[视频]";
            case 7:
                return "[位置]";
            case 8:
                return "[语音通话]";
            case 9:
                return "[视频通话]";
            default:
                return content;
        }
    }

    /** Publishes the recipient's copy: sealed text re-sealed under its key, its own mute flag. */
    static void deliver(Map<String, Object> message, Account sender, Account to, boolean muted) {
        Map<String, Object> copy = new LinkedHashMap<>(message);
        if (Integer.valueOf(0).equals(copy.get("type"))) {
            copy.put("content", reseal((String) copy.get("content"), sender.aes, to.aes));
        }
        copy.put("msgnotdisturb", muted);
        StubServer.publishToUser(to.id, GSON.toJson(copy));
    }

    /**
     * Text sealed under one key (Base64 of IV and AES/CBC cipher text, as the clients' MessageCrypto
     * makes it) sealed again under the other; text not sealed under the first key stays as it is.
     */
    static String reseal(String text, String fromKey, String toKey) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            if (data.length < 32 || data.length % 16 != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(fromKey), new IvParameterSpec(data, 0, 16));
            byte[] plain = cipher.doFinal(data, 16, data.length - 16);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key(toKey), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return text;
        }
    }

    static SecretKeySpec key(String aes) {
        return new SecretKeySpec(Arrays.copyOf(aes.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
