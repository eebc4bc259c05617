/*
 * Handles the server reply for the group's pin-to-top or do-not-disturb switch. settingType 1
 * means the top flag and any other value means do not disturb. On success the flag is written to
 * the in-memory groupInfo and to every stored GroupInfo row for the group. It is also written to
 * the first Conversation whose target is the group id, and event 1280 is posted. onFinish always
 * resyncs both switches from groupInfo, so a failed request puts them back to their last stored
 * values.
 */
package app.callback;

import android.content.ContentValues;

import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;

import app.util.AppUtils;
import app.chat.helper.ApiCallback;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

import com.talravia.http.error.HttpError;

//消息置顶和消息免打扰设置的回调
public class GroupMuteSettingCallback extends ApiCallback {

    public final GroupDetailActivity activity;
    public final int settingType;
    /**
     * The value that was requested; it is stored only when the server reports success.
     */
    public final boolean enabled;

    public GroupMuteSettingCallback(GroupDetailActivity activity, int settingType, boolean enabled) {
        this.activity = activity;
        this.settingType = settingType;
        this.enabled = enabled;
    }

    @Override
    public void onSuccess(Object response) {
        BaseResult result = (BaseResult) response;
        if (result.isSuccess()) {
            ContentValues values = new ContentValues();
            if (settingType == 1) {
                values.put("is_top", enabled);
                activity.groupInfo.setIs_top(enabled);
            } else {
                values.put("is_not_disturb", enabled);
                activity.groupInfo.setIs_not_disturb(enabled);
            }
            String where = "group_id = ?";
            // The group id as text, used both for the GroupInfo filter and the Conversation target
            // lookup.
            String groupId = AppUtils.appendLongAndString(new StringBuilder(), activity.groupId, "");
            LitePal.updateAll(GroupInfo.class, values, where, groupId);
            Conversation conversation = LitePal.where("target = ?", groupId).findFirst(Conversation.class);
            if (conversation != null) {
                if (settingType == 1) conversation.setMsgTop(enabled);
                else conversation.setMsgNotDisturb(enabled);
                conversation.save();
            }

            // The event is posted even when no conversation was found, in which case it carries
            // null.
            EventBus.getDefault().post(new EventMessage(1280, conversation));

        }
    }

    /**
     * Runs after success or failure, so the switches always show groupInfo rather than the state
     * the user tapped.
     */
    @Override
    public void onFinish() {
        //初始化消息免打扰开关
        activity.msgNotDisturbSwitch.setChecked(activity.groupInfo.getIs_not_disturb());
        //初始化群消息置顶开关
        activity.msgTopSwitch.setChecked(activity.groupInfo.getIs_top());
        activity.dismissDialog();
    }

    @Override
    public void onError(HttpError error) {

    }
}
