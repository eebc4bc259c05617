/*
 * Settles a friend-setting switch after the server replies. On code 200 the switch is set to the
 * requested state. For types 11 and 3, the matching flag is also stored on the activity's contact,
 * saved by user_id, and event 1280 is posted. A rejected code sets the switch to the opposite
 * state and shows the message.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class SwitchSettingHandler extends Handler {

    public final FriendDetailActivity activity;
    public final SwitchButton switchButton;
    /**
     * The state the user asked for. The reply decides whether the switch ends on it or on its
     * inverse.
     */
    public final boolean checked;
    public final int type;

    public SwitchSettingHandler(FriendDetailActivity activity,
                                SwitchButton button,
                                boolean checked,
                                int type) {
        this.activity = activity;
        this.switchButton = button;
        this.checked = checked;
        this.type = type;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.dismissAllDialogs();
        if (message.what == 1 && message.obj != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                if (jsonObject.getIntValue("code") == 200) {
                    this.switchButton.setChecked(this.checked);
                    // Types other than 11 and 3 only move the switch and store nothing locally.
                    if (this.type == 11) {
                        this.activity.contact.setIs_del(this.checked);
                        this.activity.contact.saveOrUpdate("user_id = ?",
                                String.valueOf(this.activity.contact.getUser_id()));
                        EventBus.getDefault().post(new EventMessage(1280));
                    } else if (this.type == 3) {
                        this.activity.contact.setIsreaddel(this.checked);
                        this.activity.contact.saveOrUpdate("user_id = ?",
                                String.valueOf(this.activity.contact.getUser_id()));
                        EventBus.getDefault().post(new EventMessage(1280));
                    }
                } else {
                    switchButton.setChecked(!this.checked);
                    this.activity.showToastMessage(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                this.activity.showToastMessage("设置失败，请稍候重试！");
            }
        } else {
            this.activity.showToastMessage("网络开小差了，请稍候重试！");
        }
    }
}
