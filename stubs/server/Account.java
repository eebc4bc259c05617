// Stand-in backend: one account; its public fields are the client's User reply.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account of the stand-in backend. The public fields are serialised as the User object the
 * log-in replies carry; the transient ones are server-side state.
 */
final class Account {

    public long id;
    public String uuid;
    public String token;
    public String name;
    public String nick_name = "";
    public String mobile;
    public int sex;
    public String avatar = "";
    public boolean is_bind_wechat;
    public String wechat_nick_name = "";
    public boolean is_bind_qq;
    public String qq_nick_name = "";
    public boolean is_bind_child;
    public boolean is_first_login;
    /** The client id: unique per account, the MQTT client id and the QR code. */
    public String code;
    public String aes;
    public int delete_time = 20;
    public String device_client_id = "";
    public int is_del;
    public boolean is_verify_friend = true;
    public int isshowno;
    public int issheachshow = 1;
    public int isreaddel;
    public int isenablescreen;
    public int isexitdelmsg;
    public int iszwsb;
    public int isopensspwd;
    public int isfilemsgforward;
    public String sspwd = "";
    public int privacy_model_isopen;
    public String privacy_model_pwd = "";
    public int unReadNotify;

    /** The password as the client encoded it; null until one is set. */
    transient String password;
    /** Friend user id → that friendship's settings as Contact fields (friend_nick, topmsg ...). */
    transient final Map<Long, Map<String, Object>> friends = new LinkedHashMap<>();
}
