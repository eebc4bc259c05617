/*
 * Removes one member from a group and updates the group avatar. The task gathers up to nine avatar
 * URLs of the other members and has ChatHelper's executor compose them into one bitmap. It blocks
 * until that bitmap is ready, then posts it as Base64 with the group and user ids to
 * RemoveGroupInfo. The reply is handled on the main looper, where on code 200 it drops the member
 * from the adapter and shows the new avatar. Because run() waits on a latch, it blocks whichever
 * thread calls it.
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
import com.talravia.jtchat.bean.GroupMember;

import common.util.ApiClient;

import com.talravia.jtchat.base.util.MediaUtils;
import app.chat.helper.ChatHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

//删除群成员
public class GroupMemberRemoveTask implements Runnable {

    public final GroupDetailActivity activity;
    public final GroupMember member;

    public GroupMemberRemoveTask(GroupDetailActivity activity, GroupMember member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void run() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("group_id", String.valueOf(activity.groupId));
        params.add("group_user_id", String.valueOf(member.getUser_id()));
        List<String> avatars = new ArrayList<>();
        // Rows are compared by avatar string, so any other member whose avatar equals the removed
        // one is also left out. With 12 members and the removed one at index 0, indices 1 to 9 are
        // taken and the loop stops at nine.
        final int adapterCount = activity.memberAdapter.getDataCount();
        for (int i = 0; i < adapterCount; i++) {
            if (avatars.size() >= 9) break;
            if (!member.getUser_avatar().equals(activity.memberAdapter.getItem(i).getUser_avatar())) {
                avatars.add(activity.memberAdapter.getItem(i).getUser_avatar());
            }
        }

        // build the new group avatar from the remaining members on the worker pool and wait for it
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous Runnable hand its result back to this method.
        final Bitmap[] bitmap = new Bitmap[1];
        ChatHelper.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
                bitmap[0] = ApiClient.composeAvatars(activity.castSelf(), avatars);
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, bitmap[0] may still be null when it is encoded below.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        params.add("avatar", MediaUtils.bitmapToBase64(bitmap[0]));
        // The Handler is bound to the main looper, so the adapter and ImageView changes below run
        // on the UI thread.
        ApiClient.post("/GroupApi/RemoveGroupInfo", params.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Dialogs are dismissed for every reply before the result is checked.
                activity.dismissAllDialogs();
                if (msg.what == 1) {
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                            if (jsonObject.getIntValue("code") == 200) {
                                activity.showToastMessage(jsonObject.getString("msg"));
                                // indexOf matches with equals on the same member object passed to
                                // the constructor.
                                final int index = activity.memberAdapter.items.indexOf(member);
                                activity.memberAdapter.removeItem(index);
                                // The avatar view is updated only when composing produced a
                                // bitmap, while the row removal happens either way.
                                if (bitmap[0] != null) {
                                    Glide.with(activity.castSelf()).load(bitmap[0]).into(activity.mGroupAvatar);
                                }
                            } else {
                                activity.showToastMessage(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            activity.showToastMessage("操作失败，请稍候重试！");
                        }
                        // Returning here keeps the generic failure toast below for replies that
                        // are not a message 1 or that have no payload.
                        return;
                    }
                }
                activity.showToastMessage("操作失败，请稍后重试！");
            }
        });

    }
}
