/*
 * Leaves a group and sends a recomposed group avatar built without the current user. run collects
 * up to 9 member avatars that differ from the signed-in user's, then composes them on ChatHelper's
 * executor while blocking on a latch. The quit request is posted with the Base64 avatar. On code
 * 200 the main-looper response handler removes the group locally, posts event 1793 and closes the
 * screen.
 */
package app.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

public class GroupQuitTask implements Runnable {
    public final GroupDetailActivity activity;

    public GroupQuitTask(GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("group_id", String.valueOf(activity.groupId));
        List avatars = new ArrayList();
        int count = activity.memberAdapter.getDataCount();
        // Scans members in order, skipping any whose avatar equals the current user's, and stops
        // at 9; e.g. with 12 members and the user third, members 1, 2 and 4 to 10 are taken.
        for (int i = 0; i < count && avatars.size() < 9; i++) {
            if (!activity.memberAdapter.getItem(i).getUser_avatar().equals(UserSession.getCurrentUser().getAvatar())) {
                avatars.add(activity.memberAdapter.getItem(i).getUser_avatar());
            }
        }
        // Compose the new group avatar without the leaving user on the worker pool and wait for it
        CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the worker Runnable can hand the bitmap back to this thread.
        final Bitmap[] bitmaps = new Bitmap[1];
        ChatHelper.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
                bitmaps[0] = ApiClient.composeAvatars(activity.castSelf(), avatars);
                latch.countDown();
            }
        });
        try {
            // Blocks the calling thread until the executor has composed the avatar.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        params.add("avatar", MediaUtils.bitmapToBase64(bitmaps[0]));
        // A main-looper Handler runs the reply on the UI thread, where toasts and finish are
        // called.
        ApiClient.post("/GroupApi/QuitGroupInfo", params.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.dismissAllDialogs();
                if (msg.what == 1 && msg.obj != null) {
                    try {
                        JSONObject object = JSON.parseObject(msg.obj.toString());
                        if (object.getIntValue("code") == 200) {
                            activity.showToastMessage(object.getString("msg"));
                            // Removes the local group record and notifies subscribers before the
                            // screen closes.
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
        });
    }
}
