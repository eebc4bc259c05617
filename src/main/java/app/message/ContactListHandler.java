/*
 * Turns a friend-list response into the local contact table and the contact screen. A successful
 * reply replaces every stored Contact with the downloaded ones, each flagged as a friend, and the
 * fragment is then refreshed with that list.
 */
package app.message;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.fragment.ContactFragment;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ContactListHandler extends Handler {

    public final ContactFragment fragment;

    public ContactListHandler(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        List<Contact> contacts = new ArrayList<>();
        try {
            // Only a message with what 1 and a body is parsed. Any other message, a non-200 code
            // or a parse error leaves contacts empty, and that empty list is still passed to
            // refreshContacts below.
            if (msg.what == 1 && msg.obj != null) {
                JSONObject json = JSON.parseObject(msg.obj.toString());
                if (json.getIntValue("code") == 200) {
                    // 清除所有好友数据
                    LitePal.deleteAll(Contact.class);
                    // 获取好友数据
                    contacts = ApiClient.parseList(json.getString("data"), Contact.class);
                    // The table is already cleared at this point, so if marking or saving fails
                    // here, the screen still gets the parsed list while the database stays empty.
                    try {
                        for (int i = 0; i < contacts.size(); i++) {
                            contacts.get(i).setIs_friend(true);
                        }
                        LitePal.saveAll(contacts);
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
        ContactFragment.refreshContacts(fragment, contacts);
    }

}
