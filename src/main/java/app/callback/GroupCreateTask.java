/*
 * Creates a group chat from the selected contacts. A default name and a combined avatar are built
 * from the current user and at most nine contacts, then posted with the selected-user list to the
 * group batch-add endpoint. The reply is handled on the main looper. On code 200 the task
 * refreshes the group list and stores the returned group as joined and administered by the current
 * user. It then saves and records a local message announcing the creation and opens the group chat
 * screen. The loading dialog is dismissed after every reply.
 */
package app.callback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.GroupsListActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;

import common.util.ApiClient;

import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;

public class GroupCreateTask implements Runnable {

    public final GroupsListActivity activity;

    public final List contacts;

    public final List selectedUsers;

    public GroupCreateTask(GroupsListActivity activity, List contacts, List selectedUsers) {
        this.activity = activity;
        this.contacts = contacts;
        this.selectedUsers = selectedUsers;
    }

    @Override
    public void run() {
        // 群名称默认为“我的昵称、成员昵称、…”，长度达到16个字符后不再追加
        CountDownLatch latch = new CountDownLatch(1);

        // One-element array used as a holder, so the avatar bitmap can be assigned in one place
        // and read when the form is built.
        Bitmap[] avatarRef = new Bitmap[1];

        String gn = UserSession.getCurrentUser().getNick_name();

        // The current user's avatar goes first, so the composed image always includes the creator
        // even when no contacts are given.
        List<String> avatars = new ArrayList<>();
        avatars.add(UserSession.getCurrentUser().getAvatar());
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            // Only contacts 0 to 8 are used. With 12 contacts the list ends with ten avatars, the
            // user's own plus nine.
            if (i >= 9) {
                break;
            }
            // The length is tested before appending, so the name can run past 16. For example, a
            // 14-character nickname plus the separator and a 5-character name gives 20, and later
            // contacts add only their avatars.
            if (gn.length() < 16) {
                gn = gn + "\u3001" + ((Contact) contacts.get(i)).getUser_name();
            }
            avatars.add(((Contact) contacts.get(i)).getUser_avatar());
        }

        avatarRef[0] = ApiClient.composeAvatars(activity.castSelf(), avatars);

        latch.countDown();

        try {
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        FormBody.Builder params = new FormBody.Builder();
        // The whole selected-user list is sent as JSON, independent of the nine-contact limit used
        // for the name and avatar.
        params.add("list_user", JSON.toJSONString(selectedUsers));
        params.add("name", gn);
        params.add("avatar", MediaUtils.bitmapToBase64(avatarRef[0]));

        // The Handler is bound to the main looper, so the reply code, which touches the activity,
        // runs on the UI thread.
        ApiClient.post("/GroupApi/BatchAdd", params.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 with a non-null body is parsed; any other message falls through
                // to dismissing the dialog.
                if (msg.what == 1) {
                    if (msg.obj != null) {
                        try {
                            JSONObject obj = JSON.parseObject(msg.obj.toString());
                            if (obj.getIntValue("code") == 200) {
                                GroupsListActivity.refreshGroups(activity);
                                GroupInfo groupInfo = ApiClient.fromJson(obj.getString("data"), GroupInfo.class);
                                groupInfo.setIs_admin(true);
                                groupInfo.setIs_join(true);
                                // The server id is copied into group_id, because that field is the
                                // save key below and the chat target of the local message.
                                groupInfo.setGroup_id(groupInfo.getId());
                                groupInfo.saveOrUpdate("group_id = ?", String.valueOf(groupInfo.getId()));

                                com.talravia.jtchat.bean.Message timMessage = new com.talravia.jtchat.bean.Message();
                                String ms = "\"" + UserSession.getCurrentUser().getNick_name() + "\"创建了群聊";
                                timMessage.setTitle(ms);
                                timMessage.setContent(ms);
                                timMessage.setType(27);
                                timMessage.setMessage_type(3);
                                timMessage.setGroup_name(groupInfo.getName());
                                timMessage.setGroup_id(groupInfo.getGroup_id());
                                timMessage.setGroup_avatar(groupInfo.getAvatar());
                                // Each locally created message gets a random GUID.
                                timMessage.setGuid(UUID.randomUUID() + "");
                                timMessage.setSenderId(UserSession.getCurrentUser().getId());
                                timMessage.setTargetId(groupInfo.getGroup_id());
                                // Time and sent time share the same clock reading, both taken at
                                // the moment of saving.
                                timMessage.setTime(System.currentTimeMillis());
                                timMessage.setSentTime(System.currentTimeMillis());
                                timMessage.setSentStatus(3);
                                timMessage.save();

                                ChatHelper.getInstance().updateConversation(timMessage, true);

                                // The group and chat type 3 are passed as extras so the chat
                                // screen opens on this group.
                                activity.startActivity(new Intent(activity.castSelf(), ChatActivity.class)
                                        .putExtra("GroupInfo", groupInfo).putExtra("chatType", 3));
                            } else {
                                activity.showToastText(obj.getString("msg"));
                            }
                        } catch (Exception e) {
                            activity.showToastText("获取数据失败，请稍后重试！");
                        }
                    }
                }
                activity.dismissDialog();
            }
        });
    }
}
