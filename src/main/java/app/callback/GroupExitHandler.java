/*
 * Handles the reply to leaving a group. It always dismisses dialogs first. On a code 200 reply it
 * toasts the server message, removes the group through ChatHelper, posts EventMessage 1793 on the
 * default EventBus and closes the activity. A non-200 reply shows the server message, and an
 * unparseable body or a message without a reply shows a generic failure toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.EventMessage;

import app.chat.helper.ChatHelper;

import org.greenrobot.eventbus.EventBus;

public class GroupExitHandler extends Handler {
    public final GroupDetailActivity activity;

    public GroupExitHandler(GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissAllDialogs();
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("code") == 200) {
                    activity.showToastMessage(object.getString("msg"));
                    ChatHelper.getInstance().deleteGroup(activity.groupId);
                    EventBus.getDefault().post(new EventMessage(1793));
                    activity.finish();
                    return;
                }
                activity.showToastMessage(object.getString("msg"));
                return;
            } catch (Exception e) {
                activity.showToastMessage("操作失败，请稍候重试！");
                return;
            }
        }
        activity.showToastMessage("操作失败，请稍后重试！");
    }
}
