/*
 * Receives Alibaba push callbacks and turns chat messages carried in notification extras into
 * stored messages and conversation updates. In onNotification, the value under key "msg" is parsed
 * as a Message JSON object. Only message types 2 and 3 are saved by guid and folded into the
 * conversation list through ChatHelper. The message is then broadcast as "RECEIVER_NEW_MESSAGE"
 * when the open chat's target matches its sender (type 2) or its group (type 3). Tapping a
 * notification that has no action brings up MainActivity.
 */
package com.talravia.jtchat.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.Message;

import common.util.ApiClient;

import app.util.AppUtils;
import app.chat.helper.ChatHelper;

import java.util.Map;

public class AliPushReceiver extends MessageReceiver {
    /**
     * 推送透传消息的回调方法
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            String strLog = "收到一条推送消息 ： " + cPushMessage.getTitle();

        } catch (Exception ignored) {
        }
    }

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // A null extra map skips all parsing, so only the title and summary reach the code after
        // the loop.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                String strLog = "推送消息参数 : Key=" + entry.getKey() + " , Value=" + entry.getValue();
                if(entry.getKey().equals("msg")){
                    try {
                        // Each entry is handled inside its own try block, so a bad JSON value is
                        // printed by the catch below and the loop goes on to the remaining keys.
                        Message mRecieveMessage= ApiClient.fromJson(entry.getValue(), Message.class);
                        // Status 3 and the display time, taken from the creation time, are set
                        // before the save so the stored row and the broadcast copy carry the same
                        // values.
                        mRecieveMessage.setSentStatus(3);
                        mRecieveMessage.setTime(mRecieveMessage.getCreat_Time());

                        // Other message types are parsed but neither stored nor broadcast.
                        if(mRecieveMessage.getMessage_type()==2 ||mRecieveMessage.getMessage_type()==3 )
                        {
                            // Saving keyed on guid means a repeated push of the same message
                            // updates its row rather than adding a second one.
                            mRecieveMessage.saveOrUpdate("guid = ? ",mRecieveMessage.getGuid());
                            String strLog1 = "onNotification() called with: context = [" + context + "], title = [" + title + "], summary = [" + summary + "], extraMap = [" + extraMap + "]";
                            //必须先更新 再插入消息
                            if(!ChatHelper.getInstance().updateConversation(mRecieveMessage,true)){
                                // A conversation is inserted only when updateConversation returns
                                // false, meaning no existing conversation took the message.
                                ChatHelper.getInstance().getChatService().insertConversation(mRecieveMessage);
                            }
                            // Type 2 is matched against the sender's id and type 3 against the
                            // group id, both compared with the chat screen's currentTarget; an
                            // unmatched message is stored but not broadcast.
                            if(ChatHelper.getInstance().currentTarget==mRecieveMessage.getFrom_user_id() && mRecieveMessage.getMessage_type()==2)
                            {
                                Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
                                intent.putExtra("MSG",mRecieveMessage);
                                MyApplication.appHelper.sendBroadcast(intent);
                            }
                            else if(ChatHelper.getInstance().currentTarget==mRecieveMessage.getGroup_id() && mRecieveMessage.getMessage_type()==3)
                            {
                                Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
                                intent.putExtra("MSG",mRecieveMessage);
                                MyApplication.appHelper.sendBroadcast(intent);
                            }
                        }

                    }catch (Exception e){
                        AppUtils.printWithException("处理指令出错=",e,System.out);
                    }
                }else if(entry.getKey().equals("type")){

                }else if(entry.getKey().equals("TYPE")){

                }else if(entry.getKey().equals("JOBID")){

                }

            }
        }
        String strLog = "1111111111111收到一条推送通知 ： " + title + " | " + summary;

    }

    /**
     * 推送通知被删除的回调方法
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        String strLog = "onNotificationRemoved ： " + messageId;
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        String strLog = "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap;

        // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to succeed.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 通知点击回调
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        String strLog = "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap;
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        String strLog = "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl;

    }

}
