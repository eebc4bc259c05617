/*
 * Withdraws every message selected in the chat's adapter, then leaves select mode. A latch sized
 * to the selection is counted down once per message: at once for messages already withdrawn, after
 * a direct publish through CallManager in a chatType 2 chat, and otherwise when the message's HTTP
 * request finishes. Each withdrawn message is rewritten to type 27 with a destroyed-message title
 * and content, saved, and swapped into its adapter row. After the wait, the selection bar and list
 * are reset on the UI thread.
 */
package app.callback;

import android.view.View;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Message;

import com.talravia.jtchat.base.util.UserSession;

import common.util.ApiClient;

import app.call2.CallManager;
import app.chat.helper.ApiCallback;

import com.talravia.http.error.HttpError;

import okhttp3.FormBody;

import java.util.concurrent.CountDownLatch;

/**
 * ChatActivity批量撤回消息异步任务
 */
public class WithdrawMessagesTask implements Runnable {
    public final ChatActivity chatActivity;

    public WithdrawMessagesTask(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public void run() {
        // Example: 4 selected messages give a count of 4. With one already of type 27, two sent
        // directly and one sent over HTTP, the count reaches zero once that request finishes.
        final CountDownLatch latch = new CountDownLatch(chatActivity.messageAdapter.selectedMessages.size());
        for (final Message message : chatActivity.messageAdapter.selectedMessages) {
            if (message.getType() == 27) {
                // 已撤回的消息同样计入等待数
                latch.countDown();
                continue;
            }
            // Type 2 chats send the withdrawal straight to the peer through CallManager, keyed by
            // currentUserId, and update the message locally without waiting for any reply.
            if (chatActivity.chatType == 2) {
                final String json = "{\"eventName\":\"withdrawal\"," +
                        "\"guid\":\"" + message.getGuid() + "\"" +
                        ",\"user_id\":" + UserSession.getCurrentUser().getId() +
                        "}";
                CallManager.InstanceHolder.instance.publishToUser(json, String.valueOf(ChatActivity.currentUserId));
                message.setType(27);
                // The time comes from UserSession's server time rather than the device clock.
                message.setTime(UserSession.getServerTime());
                message.setTitle("你销毁了一条消息");
                message.setContent("你销毁了一条消息");
                message.save();
                for (int j = 0, l = chatActivity.messageAdapter.getDataCount(); j < l; j++) {
                    if (chatActivity.messageAdapter.getItem(j).getGuid().equals(message.getGuid())) {
                        // The destroyed message takes its own row back; the other rows keep their order.
                        chatActivity.messageAdapter.items.set(j, message);
                        break;
                    }
                }
                // The count drops only after the local save and the row swap, so the wait covers
                // them.
                latch.countDown();
            } else {
                // Other chat types post a form to the chat API with the group id taken from
                // currentUserId; the message changes only if the server reports success.
                FormBody.Builder params = new FormBody.Builder();
                params.add("eventName", "__withdrawal");
                params.add("data", "{\"user_id\":" + UserSession.getCurrentUser().getId() +
                        ",\"group_id\":" + ChatActivity.currentUserId +
                        ",\"guid\":\"" + message.getGuid() + "\"}");
                ApiClient.post("http://chat.example:9013/ChatApi/ChatCall", params.build(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        BaseResult baseResult = (BaseResult) result;
                        if (baseResult.isSuccess()) {
                            message.setType(27);
                            message.setTitle("你销毁了一条消息");
                            message.setTime(UserSession.getServerTime());
                            message.setContent("你销毁了一条消息");
                            message.save();
                            for (int j = 0, l = chatActivity.messageAdapter.getDataCount(); j < l; j++) {
                                if (chatActivity.messageAdapter.getItem(j).getGuid().equals(message.getGuid())) {
                                    // This is the same row swap as on the direct path, done only
                                    // after a successful reply.
                                    chatActivity.messageAdapter.items.set(j, message);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The latch is released here rather than in onSuccess, so the count does
                        // not depend on the success branch above.
                        latch.countDown();
                    }

                    @Override
                    public void onError(HttpError e) {
                    }
                });
            }
        }
        try {
            // Blocks the calling thread until the count reaches zero. An interrupt is printed, and
            // the UI reset below still runs.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The selection bar and adapter views are touched only through runOnUiThread, as Android
        // requires for view changes.
        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatActivity.messageAdapter.setSelectMode(false);
                chatActivity.selectBar.setVisibility(View.GONE);
                // notifyDataSetChanged redraws every row, so all the swapped items show up at
                // once.
                chatActivity.messageAdapter.notifyDataSetChanged();
                chatActivity.dismissDialog();
            }
        });
    }
}
