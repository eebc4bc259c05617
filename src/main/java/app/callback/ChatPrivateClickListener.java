/*
 * Click handler that acts only for messages not sent by the current user. It removes any queued
 * copy of the activity's pending task from the shared main handler and then posts it again, so one
 * click leaves one fresh run queued.
 */
package app.callback;

import android.view.View;

import com.talravia.jtchat.activity.ChatPrivateActivity;
import com.talravia.jtchat.bean.Message;

import app.chat.helper.ChatHelper;

public class ChatPrivateClickListener implements View.OnClickListener {

    public final ChatPrivateActivity activity;

    public final Message message;

    public ChatPrivateClickListener(ChatPrivateActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (!message.getSenderId_is_mine()) {
            ChatHelper.getInstance().mainHandler.removeCallbacks(activity.pendingTask);
            ChatHelper.getInstance().mainHandler.post(activity.pendingTask);
        }
    }
}
