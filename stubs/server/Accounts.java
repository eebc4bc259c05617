// Stand-in backend: accounts, SMS codes, log-in and session tokens (/UserApi).
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static server.StubServer.api;
import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.route;

/**
 * The accounts and their sessions. An account is made on the first SMS or one-tap log-in of its
 * mobile; each log-in issues a new token and makes the previous one stale.
 */
final class Accounts {

    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    static final Map<Long, Account> byId = new LinkedHashMap<>();
    static final Map<String, Account> byMobile = new HashMap<>();
    static final Map<String, Account> byToken = new HashMap<>();
    static final Map<String, Sms> smsCodes = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static long nextId = 10001;

    /** An SMS code "sent" to a mobile. */
    static final class Sms {
        final String code;
        final long sentAt = System.currentTimeMillis();
        boolean used;

        Sms(String code) {
            this.code = code;
        }
    }

    static void routes() {
        route(api, "/UserApi/GetLoginValidateCode", false, Accounts::getLoginValidateCode);
        route(api, "/UserApi/LoginByValidateCode", false, Accounts::loginByValidateCode);
        route(api, "/UserApi/LoginByMobile", false, Accounts::loginByMobile);
        route(api, "/UserApi/OneClickLogin", false, Accounts::oneClickLogin);
        route(api, "/UserApi/GetFindPwdValidateCode", false, Accounts::getFindPwdValidateCode);
        route(api, "/UserApi/SetUserPwdByValidateCode", false, Accounts::setUserPwdByValidateCode);
        route(api, "/UserApi/SetUserPwdByRegYes", true, Accounts::setUserPwdByRegYes);
        route(api, "/UserApi/LoginOut", true, Accounts::loginOut);
        route(api, "/UserApi/GetImInfo", true, Accounts::getImInfo);
    }

    static synchronized Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    static synchronized Account byCode(String code) {
        for (Account account : byId.values()) {
            if (account.code.equals(code)) {
                return account;
            }
        }
        return null;
    }

    static synchronized String lastSmsCode(String mobile) {
        Sms sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    static synchronized String getLoginValidateCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        sendCode(mobile);
        return ok("验证码已发送", null);
    }

    // Makes the account on its first log-in
    static synchronized String loginByValidateCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (!useCode(mobile, call.param("validate_code"))) {
            return fail("验证码错误");
        }
        return login(mobile, call);
    }

    // Compares the encoded password as the client sent it
    static synchronized String loginByMobile(StubServer.Call call) {
        Account account = byMobile.get(call.param("mobile"));
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (account.password == null || !account.password.equals(call.param("user_pwd"))) {
            return fail("手机号或密码错误");
        }
        return login(account.mobile, call);
    }

    // Also the client's re-login after a stale token
    static synchronized String oneClickLogin(StubServer.Call call) {
        String mobile = call.param("mobile");
        if (!isMobile(mobile)) {
            return fail("手机号码有误，请切换普通登录");
        }
        return login(mobile, call);
    }

    static synchronized String getFindPwdValidateCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (!byMobile.containsKey(mobile)) {
            return fail("该手机号未注册");
        }
        sendCode(mobile);
        return ok("验证码已发送", null);
    }

    static synchronized String setUserPwdByValidateCode(StubServer.Call call) {
        Account account = byMobile.get(call.param("mobile"));
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (call.param("user_pwd").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!useCode(account.mobile, call.param("validate_code"))) {
            return fail("验证码错误");
        }
        account.password = call.param("user_pwd");
        return ok("密码重置成功", null);
    }

    static synchronized String setUserPwdByRegYes(StubServer.Call call) {
        if (!call.account.uuid.equals(call.param("uuid"))) {
            return fail("用户不存在");
        }
        if (call.param("user_pwd").isEmpty()) {
            return fail("密码不能为空");
        }
        call.account.password = call.param("user_pwd");
        return ok("密码设置成功", null);
    }

    static synchronized String loginOut(StubServer.Call call) {
        byToken.remove(call.account.token);
        call.account.token = null;
        return ok("退出成功", null);
    }

    // The MQTT log-in info the main screen fetches
    static synchronized String getImInfo(StubServer.Call call) {
        Account account = call.account;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("broker_address", "im-server.example:" + Broker.PORT);
        data.put("user_name", account.mobile);
        data.put("user_password", account.aes);
        data.put("device_client_id", account.device_client_id);
        data.put("list_topic", Collections.singletonList(Broker.TOPIC_PREFIX + account.id));
        return ok(data);
    }

    static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    static void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new Sms(code));
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
    }

    /** Checks the code against the last one sent to the mobile; a code works once, for 5 minutes. */
    static boolean useCode(String mobile, String code) {
        Sms sms = smsCodes.get(mobile);
        if (sms == null || sms.used || System.currentTimeMillis() - sms.sentAt > CODE_TTL_MS || !sms.code.equals(code)) {
            return false;
        }
        sms.used = true;
        return true;
    }

    /**
     * Logs the mobile's account in (making it if new) with a new token. When this replaces a
     * session of another device, that device gets the "logged in elsewhere" notice.
     */
    static String login(String mobile, StubServer.Call call) {
        Account account = byMobile.get(mobile);
        boolean first = account == null;
        if (first) {
            account = create(mobile);
        }
        String device = call.param("device_client_id");
        if (account.token != null) {
            byToken.remove(account.token);
            if (!account.device_client_id.equals(device)) {
                StubServer.publishToUser(account.id, loggedInElsewhere(account, device, call.param("device_name")));
            }
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(account.token, account);
        account.device_client_id = device;
        account.is_first_login = first;
        String reply = ok("登录成功", account);
        account.is_first_login = false;
        return reply;
    }

    static Account create(String mobile) {
        Account account = new Account();
        account.id = nextId++;
        account.uuid = UUID.randomUUID().toString();
        account.name = mobile;
        account.mobile = mobile;
        do {
            account.code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        } while (byCode(account.code) != null);
        account.aes = String.format("%016x", random.nextLong());
        byId.put(account.id, account);
        byMobile.put(mobile, account);
        return account;
    }

    /** The system message (type 100) that logs the other device out. */
    static String loggedInElsewhere(Account account, String device, String deviceName) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("guid", UUID.randomUUID().toString());
        m.put("message_type", 1);
        m.put("type", 100);
        m.put("title", "账号已在其他设备登录！");
        m.put("content", "您的账号于" + now + "在其他设备" + (deviceName.isEmpty() ? "" : "（" + deviceName + "）")
                + "登录。如非本人操作，请尽快修改密码。");
        m.put("user_id", account.id);
        m.put("device_id", device);
        m.put("create_time", now);
        return StubServer.GSON.toJson(m);
    }
}
