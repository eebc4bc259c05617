/*
 * Applies a fetched group-info reply to the group detail screen. A code 200 reply is parsed into
 * GroupInfo and stored on the activity. An unavailable group gets a dissolved-group dialog and
 * stops there. Otherwise the name, description, avatar, switches, admin arrows, member edit mode
 * and exit buttons are set from it, and ChatHelper receives the new info. A code 400 reply shows
 * the same dissolved dialog, and any exception ends in a stack trace and a failure toast.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.GroupInfo;

import app.util.AppUtils;
import app.chat.helper.ChatHelper;
import app.dialog.MessageDialog;
import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

import common.util.ApiClient;

import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;

public class GroupInfoHandler extends Handler {
    public final GroupDetailActivity activity;

    public GroupInfoHandler(GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a what 1 message with a body is parsed; other messages go straight to the dialog
        // dismissal at the end.
        if (msg.what == 1 && msg.obj != null) {
            try {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("code") == 200) {

                    // Stored on the activity so the rest of the screen reads the latest info; a
                    // null result skips every update below.
                    activity.groupInfo = ApiClient.fromJson(object.getString("data"), GroupInfo.class);
                    if (activity.groupInfo != null) {

                        if (!activity.groupInfo.getIs_available()) {
                            MessageDialog messageDialog = new MessageDialog(activity.castSelf());
                            messageDialog.setText(R.id.tv_title, "系统提示");
                            messageDialog.setText(R.id.tv_content, "此群聊已被群主解散！");
                            messageDialog.setText(R.id.bt_sure, "知道了");
                            messageDialog.setText(R.id.bt_cancel, "删除");
                            // Confirm only closes the screen; the delete button also removes the
                            // group locally and posts event 1793 before closing.
                            messageDialog.callback = new DialogCallback() {
                                @Override
                                public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                                    activity.finish();
                                }

                                @Override
                                public void onDialogEvent(ConfigurableDialogFragment fragment) {
                                    ChatHelper.getInstance().deleteGroup(activity.groupId);
                                    AppUtils.postEventMessage(1793, EventBus.getDefault());
                                    activity.finish();
                                }
                            };
                            messageDialog.show(activity.getSupportFragmentManager());
                            // Returning here skips the view updates, the exit-button setup and the
                            // ChatHelper update below.
                            return;
                        } else {
                            // The top and do-not-disturb switches are set only when a GroupInfo
                            // row for this group already exists in the local LitePal store;
                            // otherwise they keep their current state.
                            if (LitePal.where("group_id = ?", "" + activity.groupId).findFirst(GroupInfo.class) != null) {
                                activity.msgTopSwitch.setChecked(activity.groupInfo.getIs_top());
                                activity.msgNotDisturbSwitch.setChecked(activity.groupInfo.getIs_not_disturb());
                            }
                            activity.mGroupName.setText(activity.groupInfo.getName());
                            activity.mGroupDesc.setText(activity.groupInfo.getIntrol());
                            // The edit arrows for name and description are visible only to admins.
                            activity.findViewById(R.id.iv_groupname_arrow).setVisibility(activity.groupInfo.isIs_admin() ? View.VISIBLE : View.GONE);
                            activity.findViewById(R.id.iv_groupdes_arrow).setVisibility(activity.groupInfo.isIs_admin() ? View.VISIBLE : View.GONE);

                            ApiClient.loadImage(activity, activity.mGroupAvatar, activity.groupInfo.getAvatar());
                            // Admins get an editable member grid; both the field and the setter
                            // are updated before the adapter is redrawn.
                            activity.memberAdapter.editMode = activity.groupInfo.isIs_admin();
                            activity.memberAdapter.setEditMode(activity.groupInfo.isIs_admin());
                            activity.memberAdapter.notifyDataSetChanged();
                        }
                        // Admins see only the delete-and-exit button; other users see the plain
                        // exit button only when they have joined, and never the delete one.
                        if (activity.groupInfo.isIs_admin()) {
                            activity.mExit.setVisibility(View.GONE);
                            activity.mExitDel.setVisibility(View.VISIBLE);
                        } else {
                            if (activity.groupInfo.isIs_join()) {
                                activity.mExit.setVisibility(View.VISIBLE);
                            } else {
                                activity.mExit.setVisibility(View.GONE);
                            }
                            activity.mExitDel.setVisibility(View.GONE);
                        }
                        // Runs for every available group, after the view updates.
                        ChatHelper.getInstance().updateGroupInfo(activity.groupInfo);
                    }
                } else if (object.getIntValue("code") == 400) {
                    MessageDialog messageDialog = new MessageDialog(activity.castSelf());
                    messageDialog.setText(R.id.tv_title, "系统提示");
                    messageDialog.setText(R.id.tv_content, "此群聊已被群主解散！");
                    messageDialog.setText(R.id.bt_sure, "知道了");
                    messageDialog.setText(R.id.bt_cancel, "删除");
                    // Confirm closes the screen; delete removes the group locally and posts event
                    // 1793.
                    messageDialog.callback = new DialogCallback() {
                        @Override
                        public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                            activity.finish();
                        }

                        @Override
                        public void onDialogEvent(ConfigurableDialogFragment fragment) {
                            ChatHelper.getInstance().deleteGroup(activity.groupId);
                            AppUtils.postEventMessage(1793, EventBus.getDefault());
                        }
                    };
                    messageDialog.show(activity.getSupportFragmentManager());
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showToastMessage("获取数据失败，请稍后重试！");
            }
        }
        // Reached by every path that does not return early.
        activity.dismissAllDialogs();
    }
}
