/*
 * Handles the reply to a friend-list resync for MainActivity. A code 200 reply has its data parsed
 * into Contact records, and each is marked as a friend and saved or updated by user_id; a bad or
 * failed reply is skipped silently. Whatever the outcome, it then fetches the MQTT info and, if no
 * Conversation row is stored, calls ChatHelper's initAssistant with null.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;

import common.util.ApiClient;

import app.chat.helper.ChatHelper;

import java.util.List;

import org.litepal.LitePal;

/**
 * MainActivity好友重新同步Handler
 */
public class ContactSyncHandler extends Handler {
    public final MainActivity mainActivity;

    public ContactSyncHandler(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dialogs are closed first, so every path, including a parse failure, clears them.
        mainActivity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject o = JSON.parseObject(msg.obj.toString());
                if (o.getIntValue("code") == 200) {
                    List<Contact> contacts = ApiClient.parseList(o.getString("data"), Contact.class);
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setIs_friend(true);
                        // Matching on user_id updates an existing row for the same user instead of
                        // adding a duplicate.
                        contacts.get(i).saveOrUpdate("user_id = ?", String.valueOf(contacts.get(i).getUser_id()));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // These steps sit outside the if, so they run even when msg.what is not 1 or the reply
        // failed.
        MainActivity.fetchMqttInfo(mainActivity);
        if (LitePal.count(Conversation.class) == 0) {
            ChatHelper.getInstance().initAssistant(null);
        }
    }
}
