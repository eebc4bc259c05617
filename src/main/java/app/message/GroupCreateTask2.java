/*
 * Runs off the main thread to create a group chat from the members picked in MessageFragment. It
 * builds a default group name and a composite avatar from the current user and the picked
 * contacts, then posts them with the member id list to the group batch-add endpoint. The reply is
 * handled on the main looper: a successful group is stored locally, a "created the group" notice
 * is saved as its first message, and the new group chat is opened. Every reply ends by hiding the
 * loading indicator that MessageFragment showed before submitting this task.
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
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;

import common.util.ApiClient;

import app.chat.helper.ChatHelper;
import app.util.AppUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * 创建群聊
 */
public class GroupCreateTask2
        implements Runnable {
    /**
     * Ids sent to the server as the member list, serialized as a JSON array.
     */
    public final List memberIds;
    /**
     * Picked contacts; only the first nine feed the group name and the avatar.
     */
    public final List contacts;
    public final MessageFragment fragment;

    public GroupCreateTask2(MessageFragment fragment, List contacts, List memberIds) {
        this.fragment = fragment;

        this.contacts = contacts;
        this.memberIds = memberIds;
    }

    @Override
    public void run() {
        final CountDownLatch downLatch;
        final Bitmap[] btm;
        downLatch = new CountDownLatch(1);
        btm = new Bitmap[1];
        // The name starts as the current user's nick name. Each loop pass appends "、" and the next
        // contact's user name while the name is still shorter than 16 characters. The check runs
        // before appending, so the result can pass 16. For "Ann" with contacts "Bob" and "Cy" the
        // name becomes "Ann、Bob、Cy".
        String groupName = UserSession.getCurrentUser().getNick_name();

        final List<String> avatars = new ArrayList<>();
        // The creator's avatar comes first, so the composite is built from up to ten images.
        avatars.add(UserSession.getCurrentUser().getAvatar());

        int size = contacts.size();
        for (int i = 0; i < size; ++i) {
            if (i >= 9) break;
            if (groupName.length() < 16)
                groupName = AppUtils.newBuilderPair(groupName, "、").append(((Contact) contacts.get(i)).getUser_name()).toString();
            avatars.add(((Contact) contacts.get(i)).getUser_avatar());
        }
        btm[0] = ApiClient.composeAvatars(fragment.getContext(), avatars);
        // The latch is counted down before the await on the same thread, so the await returns at
        // once.
        downLatch.countDown();
        try {
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final String name = groupName;

        FormBody.Builder params = new FormBody.Builder();
        params.add("list_user", JSON.toJSONString(memberIds));
        params.add("name", name);
        params.add("avatar", MediaUtils.bitmapToBase64(btm[0]));
        ApiClient.post(
                "/GroupApi/BatchAdd",
                params.build(),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only a message with what 1 and a non-null body is parsed; anything else
                        // goes straight to hiding the loading indicator.
                        if (msg.what == 1) {
                            if (msg.obj != null) {
                                try {
                                    JSONObject result = JSON.parseObject(msg.obj.toString());
                                    if (result.getIntValue("code") == 200) {
                                        final GroupInfo group = ApiClient.fromJson(result.getString("data"), GroupInfo.class);
                                        group.setIs_admin(true);
                                        group.setIs_join(true);
                                        // The local group id is taken from the server id, so the
                                        // upsert below matches an existing row for the same group.
                                        group.setGroup_id(group.getId());
                                        group.saveOrUpdate("group_id = ?", "" + group.getId());

                                        com.talravia.jtchat.bean.Message msg2 = new com.talravia.jtchat.bean.Message();
                                        msg2.setTitle("\"" + UserSession.getCurrentUser().getNick_name() + "\"" + "创建了群聊");
                                        msg2.setContent(msg2.getTitle());
                                        // Message type 3 is the value the conversation list treats
                                        // as a group chat when an item is tapped.
                                        msg2.setType(27);
                                        msg2.setMessage_type(3);
                                        msg2.setGroup_name(group.getName());
                                        msg2.setGroup_id(group.getGroup_id());
                                        msg2.setGroup_avatar(group.getAvatar());
                                        // A random guid keeps this locally built notice distinct
                                        // from other messages.
                                        msg2.setGuid("" + UUID.randomUUID());
                                        msg2.setSenderId(UserSession.getCurrentUser().getId());
                                        msg2.setTargetId(group.getGroup_id());
                                        msg2.setTime(System.currentTimeMillis());
                                        msg2.setSentTime(System.currentTimeMillis());
                                        msg2.setSentStatus(3);
                                        msg2.save();
                                        ChatHelper.getInstance().updateConversation(msg2, true);

                                        //启动聊天
                                        Intent intent = new Intent(fragment.getContext(), ChatActivity.class);
                                        intent.putExtra("GroupInfo", group);
                                        intent.putExtra("chatType", 3);
                                        fragment.startActivity(intent);
                                    } else {
                                        // A non-200 code shows the server's msg text. A parse
                                        // error or a missing data field falls through to the
                                        // generic toast below.
                                        fragment.showToast(result.getString("msg"));
                                    }
                                } catch (Exception ex) {
                                    fragment.showToast("获取数据失败，请稍后重试！");
                                }
                            }
                        }
                        // Runs for every reply, so the loading indicator is hidden on success,
                        // failure and error alike.
                        fragment.hideLoading();
                    }
                }
        );
    }
}
