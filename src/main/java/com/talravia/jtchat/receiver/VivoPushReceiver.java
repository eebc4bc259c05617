/*
 * Handles vivo push callbacks: tapping a notification opens MainActivity in a new task, and the
 * registration id and the clicked message's skip content are only formatted into strings.
 */
package com.talravia.jtchat.receiver;

import android.content.Context;
import android.content.Intent;

import com.talravia.jtchat.activity.MainActivity;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = VivoPushReceiver.class.getSimpleName();
    /**
     * 收到vivo推送服务端下发的regId
     * @param regId vivo 推送服务端下发的regId
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
    }

    /**
     * 通知消息被点击
     * @param msg 通知消息内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContent = msg.getSkipContent();
        String responseString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContent;

        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a receiver's non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
