/*
 * Creates a group chat from selected contacts. It builds a name and a composite avatar, then posts
 * the members, name and avatar to the batch-add endpoint. On success it stores the returned group,
 * records a creation message, updates the conversation list and opens the chat screen. The reply
 * handler is bound to the main looper, so its UI calls run on the main thread whatever thread runs
 * run(). userIds is sent as given and is not derived from contacts here.
 */
package app.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.fragment.ContactFragment;

import common.util.ApiClient;

import app.chat.helper.ChatHelper;
import app.util.AppUtils;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class GroupCreateTask implements Runnable {

    public final ContactFragment fragment;
    public final List<Contact> contacts;
    public final List<Long> userIds;

    public GroupCreateTask(ContactFragment fragment, List<Contact> contacts, List<Long> userIds) {
        this.fragment = fragment;
        this.contacts = contacts;
        this.userIds = userIds;
    }

    @Override
    public void run() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Bitmap[] bitmap = {null};

        String name = UserSession.getCurrentUser().getNick_name();    // 群名
        List<String> avatars = new ArrayList<>();                     // 收集群头像
        avatars.add(UserSession.getCurrentUser().getAvatar());

        // Only the first nine contacts are used, so the avatar list holds at most ten images
        // counting the creator's.
        for (int i = 0; i < contacts.size() && i < 9; i++) {
            // The length is checked before appending, so the name can pass 16. With nickname "Amy"
            // and three-letter contact names, it grows 3, 7, 11, 15, 19, then stops.
            if (name.length() < 16) {
                name = AppUtils.newBuilderPair(name, "、")
                        .append(contacts.get(i).getUser_name()).toString();
            }
            avatars.add(contacts.get(i).getUser_avatar());
        }

        bitmap[0] = ApiClient.composeAvatars(fragment.getContext(), avatars);
        // The latch is counted down on this same thread before await, so await returns at once and
        // bitmap[0] already holds the composed image.
        countDownLatch.countDown();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
        params.add("list_user", JSON.toJSONString(userIds));                    // 群成员数据
        params.add("name", name);                                               // 群名称
        params.add("avatar", MediaUtils.bitmapToBase64(bitmap[0]));    // 群图片
        ApiClient.post("/GroupApi/BatchAdd", params.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The if guards only the try; hideLoading below runs for every reply, including
                // failed or empty ones.
                if (msg.what == 1 && msg.obj != null)
                    try {
                        JSONObject json = JSON.parseObject(msg.obj.toString());
                        if (json.getIntValue("code") == 200) {
                            GroupInfo groupInfo = ApiClient.fromJson(json.getString("data"), GroupInfo.class);
                            groupInfo.setIs_admin(true);
                            groupInfo.setIs_join(true);
                            // group_id is copied from the server id so that saveOrUpdate matches
                            // an existing row for this group instead of adding a duplicate.
                            groupInfo.setGroup_id(groupInfo.getId());
                            groupInfo.saveOrUpdate("group_id = ?", String.valueOf(groupInfo.getId()));
                            // 发送建群消息
                            com.talravia.jtchat.bean.Message message = new com.talravia.jtchat.bean.Message();
                            // Content reuses the title. Type 27, message_type 3 and sentStatus 3
                            // are stored as they are, and message_type matches the chatType 3
                            // extra passed to ChatActivity.
                            message.setTitle("\"" + UserSession.getCurrentUser().getNick_name() + "\"创建了群聊");
                            message.setContent(message.getTitle());
                            message.setType(27);
                            message.setMessage_type(3);
                            message.setGroup_name(groupInfo.getName());
                            message.setGroup_id(groupInfo.getGroup_id());
                            message.setGroup_avatar(groupInfo.getAvatar());
                            // A random UUID gives the local message a unique guid.
                            message.setGuid(UUID.randomUUID() + "");
                            message.setSenderId(UserSession.getCurrentUser().getId());
                            message.setTargetId(groupInfo.getGroup_id());
                            message.setTime(System.currentTimeMillis());
                            message.setSentTime(System.currentTimeMillis());
                            message.setSentStatus(3);
                            message.save();
                            // 更新会话列表
                            ChatHelper.getInstance().updateConversation(message, true);
                            // 显示群聊窗口
                            fragment.startActivity(new Intent(fragment.getContext(), ChatActivity.class)
                                    .putExtra("GroupInfo", groupInfo)
                                    .putExtra("chatType", 3));
                        } else
                            fragment.showToast(json.getString("msg"));
                    } catch (Exception exception) {
                        // Any parse or storage error lands here, after which the spinner is still
                        // hidden.
                        fragment.showToast("获取数据失败，请稍后重试！");
                    }
                fragment.hideLoading();
            }
        });
    }

}
