/*
 * Receives Huawei HMS push events. For each event it builds descriptive text and broadcasts it
 * within this app's package, under action "com.talravia.jtchat.action", with "method" and "msg"
 * extras. This covers received messages, successful sends and send errors. A refreshed push token
 * that is not empty is posted to the server as form field "nick", and TokenUploadCallback handles
 * the reply.
 */
package com.talravia.jtchat.service;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.FormBody;

import app.chat.core.callback.TokenUploadCallback;
import app.util.AppUtils;

public class HwPushService extends HmsMessageService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A null message is dropped before any field is read.
        if (message == null) {
            return;
        }
        AppUtils.newBuilderFrom("getCollapseKey: ").append(message.getCollapseKey())
                .append("\n getData: ").append(message.getData()).append("\n getFrom: ").append(message.getFrom())
                .append("\n getTo: ").append(message.getTo()).append("\n getMessageId: ").append(message.getMessageId())
                .append("\n getOriginalUrgency: ").append(message.getOriginalUrgency()).append("\n getUrgency: ")
                .append(message.getUrgency()).append("\n getSendTime: ").append(message.getSentTime())
                .append("\n getMessageType: ").append(message.getMessageType()).append("\n getTtl: ").append(message.getTtl()).toString();

        // Notification details are read only when the message carries a notification part; pure
        // data messages skip this block.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            AppUtils.newBuilderFrom("\n getImageUrl: ").append(notification.getImageUrl()).append("\n getTitle: ")
                    .append(notification.getTitle()).append("\n getTitleLocalizationKey: ")
                    .append(notification.getTitleLocalizationKey()).append("\n getTitleLocalizationArgs: ")
                    .append(Arrays.toString(notification.getTitleLocalizationArgs())).append("\n getBody: ")
                    .append(notification.getBody()).append("\n getBodyLocalizationKey: ")
                    .append(notification.getBodyLocalizationKey()).append("\n getBodyLocalizationArgs: ")
                    .append(Arrays.toString(notification.getBodyLocalizationArgs())).append("\n getIcon: ")
                    .append(notification.getIcon()).append("\n getSound: ").append(notification.getSound())
                    .append("\n getTag: ").append(notification.getTag()).append("\n getColor: ")
                    .append(notification.getColor()).append("\n getClickAction: ")
                    .append(notification.getClickAction()).append("\n getChannelId: ")
                    .append(notification.getChannelId()).append("\n getLink: ")
                    .append(notification.getLink()).append("\n getNotifyId: ").append(notification.getNotifyId()).toString();
        }

        //广播消息接收情况
        Intent intent = new Intent();
        intent.setAction("com.talravia.jtchat.action");
        // Setting the package limits delivery of this broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("method","onMessageReceived");
        intent.putExtra("msg", AppUtils.newBuilderFrom("onMessageReceived called, message id:").append(message.getMessageId())
                .append(", payload data:").append(message.getData()).toString());
        sendBroadcast(intent);
        // isApptouch is a fixed false local, so notifyDefaultPath is the branch taken on every
        // message.
        boolean isApptouch = false;
        if (isApptouch) {
            notifyAlternatePath();
        } else {
            notifyDefaultPath();
        }
    }

    @Override
    public void onMessageSent(String msgId) {

        String content = "onMessageSent called, Message id:" + msgId;

        Intent intent = new Intent();
        intent.setAction("com.talravia.jtchat.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onMessageSent");
        intent.putExtra("msg", "onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        String pushToken = "received refresh token:" + token;
        //判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
        }
    }

    private void refreshedTokenToServer(String token) {
        String content = "sending token to server. token:" + token;
        // 键和值按表单格式编码
        FormBody.Builder form = new FormBody.Builder().add("nick", token);
        String url = "/UserApi/SetPushTokenk";
        FormBody mRequestBody = form.build();
        // The service instance is passed to TokenUploadCallback, which handles the server's reply
        // asynchronously.
        ApiClient.post(url, mRequestBody, new TokenUploadCallback(HwPushService.this));
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        // The exception is cast to SendException here and again below; an exception of any other
        // type would throw ClassCastException before the broadcast is sent.
        String content = "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage();

        Intent intent = new Intent();
        intent.setAction("com.talravia.jtchat.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg", "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
        sendBroadcast(intent);
    }

    public final void notifyDefaultPath() {

    }

    public final void notifyAlternatePath() {

    }

    @Override
    public void onTokenError(Exception e) {
        // Token errors are passed to the HMS base class with no handling of their own.
        super.onTokenError(e);
    }
}
