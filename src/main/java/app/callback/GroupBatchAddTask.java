/*
 * Adds a batch of users to a group and, when the group is small, sends a freshly composed group
 * avatar with the request. run builds the form parameters and may compose the avatar on
 * ChatHelper's executor while blocking on a latch. It then posts to the batch-add endpoint with a
 * main-looper Handler that reports the result. The composed bitmap passes from the worker to the
 * request and then to the response handler through a one-element array.
 */
package app.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.Contact;
import com.google.gson.Gson;

import app.util.AppUtils;
import com.talravia.jtchat.base.util.MediaUtils;
import app.chat.helper.ChatHelper;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;

public class GroupBatchAddTask implements Runnable {
    public final GroupDetailActivity activity;
    public final List users;
    /**
     * Cast to a list of Contact when the avatar list is filled.
     */
    public final List contacts;

    public GroupBatchAddTask(GroupDetailActivity activity, List users, List contacts) {
        this.activity = activity;
        this.users = users;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("group_id", String.valueOf(activity.groupId));
        // The users list is serialised to a JSON string for the list_user field.
        params.add("list_user", JSON.toJSONString(users));
        // A one-element array lets the anonymous Runnable and Handler write and read the bitmap,
        // since captured locals must be effectively final; it stays null when no avatar is
        // composed.
        final Bitmap[] bitmaps = {null};
        // With 9 or more current members no avatar field is sent and bitmaps[0] stays null, so the
        // response handler leaves the shown avatar alone.
        if (activity.memberAdapter.getDataCount() < 9) {
            List avatars = new ArrayList();
            int count = activity.memberAdapter.getDataCount();
            // Current member avatars come first, then new contacts fill up to 9, skipping any
            // avatar already present; e.g. 5 members and 6 contacts, one of which repeats a
            // member's avatar, gives 5 + 4 = 9 entries.
            for (int i = 0; i < count && avatars.size() < 9; i++) {
                avatars.add(activity.memberAdapter.getItem(i).getUser_avatar());
            }
            for (Contact contact : (List<Contact>) contacts) {
                if (avatars.size() >= 9) break;
                if (!avatars.contains(contact.getUser_avatar())) {
                    avatars.add(contact.getUser_avatar());
                }
            }
            AppUtils.newBuilderFrom("run:111 ").append(new Gson().toJson(avatars)).toString();
            // Compose the group avatar on the worker pool and wait for it
            CountDownLatch latch = new CountDownLatch(1);
            ChatHelper.getInstance().executor.submit(new Runnable() {
                @Override
                public void run() {
                    bitmaps[0] = ApiClient.composeAvatars(activity.castSelf(), avatars);
                    latch.countDown();
                }
            });
            try {
                // Blocks the calling thread until the executor has composed the bitmap.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            params.add("avatar", MediaUtils.bitmapToBase64(bitmaps[0]));
        }
        // A Handler on the main looper runs the response on the UI thread, where dialogs, toasts
        // and Glide can be used.
        ApiClient.post("/GroupApi/BatchAddUser", params.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.dismissAllDialogs();
                // Only what 1 with a non-null body is read as a reply; anything else falls through
                // to the generic failure toast.
                if (msg.what == 1 && msg.obj != null) {
                    try {
                        JSONObject object = JSON.parseObject(msg.obj.toString());
                        if (object.getIntValue("code") == 200) {
                            activity.showToastMessage(object.getString("msg"));
                            if (bitmaps[0] != null) {
                                Glide.with(activity.castSelf()).load(bitmaps[0]).into(activity.mGroupAvatar);
                            }

                            // Reloads the member list so the added users appear.
                            GroupDetailActivity.refreshMembers(activity);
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
        });
    }
}
