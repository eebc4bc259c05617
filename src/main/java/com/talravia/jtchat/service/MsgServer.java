/*
 * Sends one outgoing chat message per start request and writes the result back to the local store
 * and the chat UI. onStartCommand reads the message and a position code from the intent and posts
 * a SendTask, which either posts text directly through sendMessage or first uploads the attached
 * file through uploadFile and then calls sendMessage with the server's file description. Every
 * server response ends in onSendSuccess or onSendFailed, except a success reply with no usable
 * data. Those two methods set the sent status, save the row keyed by guid, and then notify the
 * open chat activity, the conversation list or EventBus subscribers.
 */
package com.talravia.jtchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.http.model.HttpHeaders;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.chat.helper.DownloadManager;
import app.chat.helper.HttpFileDownloader;
import app.chat.helper.SubmitRunnable;
import app.push.MessageDeliveryTask;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import app.chat.http.request.HttpRequest;

import common.util.ApiClient;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class MsgServer extends Service {

    /**
     * Runnable holding the message and its position code. A position of -1 or -2 picks a special
     * send path; any other value dispatches on the message type.
     */
    public class SendTask implements Runnable {
        public final Message message;
        public final int position;

        public SendTask(Handler handler, Message fromJson, int postion) {
            this.message = fromJson;
            this.position = postion;
        }

        @Override
        public void run() {
            try {
                // Position -1 posts the stored content as-is, with no upload, whatever the message
                // type.
                if ( this.position == -1) {
                    sendMessage(this.message, this.position, this.message.getContent());
                    return;
                }
                // Position -2 is the forward path: the title becomes a bracketed placeholder
                // chosen by type, and the original title is sent as the content.
                if (this.position == -2) {
                    String forwardContent;
                    // Read before setTitle overwrites it, because this value becomes the content
                    // passed to sendMessage.
                    String title = this.message.getTitle();
                    switch (this.message.getType()) {
                        case 0:
                            forwardContent = this.message.getTitle();
                            break;
                        case 1:
                            forwardContent = "[图片]";
                            break;
                        case 2:
                            forwardContent = "[语音]";
                            break;
                        case 3:
                            forwardContent = "[文件]";
                            break;
                        case 4:
                            forwardContent = "[视频]";
                            break;
                        case 7:
                            forwardContent = "[位置]";
                            break;
                        default:
                            forwardContent = "";
                            break;
                    }
                    this.message.setTitle(forwardContent);
                    sendMessage(this.message, this.position, title);
                    return;
                }
                // All other positions: types 1, 2, 3, 4 and 7 upload the file at the local path
                // first, type 0 sends text, and any other type sends nothing and changes no
                // status.
                File file;
                if (this.message.getType() == 1) {
                    File file2 = new File(this.message.getFileMsgBody().getPath());
                    // Images larger than 3 MB are compressed before upload
                    if (file2.length() > 3145728) {
                        file = CompressHelper.getDefault(MsgServer.this.getApplicationContext())
                                .compressToFile(new File(this.message.getFileMsgBody().getPath()));
                    } else {
                        file = file2;
                    }
                    uploadFile(this.message, this.position, file, DownloadManager.getInstance().getProgressListener(this.message));
                } else if (this.message.getType() == 2 || this.message.getType() == 3) {
                    File file3 = new File(this.message.getFileMsgBody().getPath());
                    uploadFile(this.message, this.position, file3, DownloadManager.getInstance().getProgressListener(this.message));
                } else if (this.message.getType() == 4) {
                    File file4 = new File(this.message.getFileMsgBody().getPath());
                    uploadFile(this.message, this.position, file4, DownloadManager.getInstance().getProgressListener(this.message));
                } else if (this.message.getType() == 0) {
                    // Text needs no upload, so it goes straight to the chat endpoint.
                    sendMessage(this.message, this.position, this.message.getContent());
                } else if (this.message.getType() == 7) {
                    File file5 = new File(this.message.getFileMsgBody().getPath());
                    uploadFile(this.message, this.position, file5, DownloadManager.getInstance().getProgressListener(this.message));
                }
            } catch (Exception e) {
                System.out.println("发送信息失败=" + e);
                onSendFailed(this.message);
            }
        }
    }

    /**
     * Uploads the file as multipart field "file", reporting progress to the listener. On code 200
     * it rebuilds the message content from the server's reply and then sends the chat message;
     * every other outcome ends in onSendFailed.
     */
    public void uploadFile(final Message message, final int i, File file, HttpFileDownloader.DownloadCallback listener) {
        String url = "http://chat.example:9012/UploadFile/UploadFile?token=" + UserSession.getCurrentUser().getToken();
        HttpRequest request = new HttpRequest(url);
        HttpHeaders httpHeaders = ApiClient.getHeaders();
        request.headers.put(httpHeaders);
        String name = file.getName();
        request.params.put("file", file, name, listener);
        request.execute(new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject parseObject = JSON.parseObject((String) obj);
                switch (parseObject.getIntValue("code")) {
                    case 200:
                        // Server-side file info, merged with the duration and extra values the
                        // local body already had.
                        FileMsgBody fileMsgBody = new Gson().fromJson(parseObject.getString("data"), FileMsgBody.class);
                        FileMsgBody fileMsgBody2 = message.getFileMsgBody();
                        fileMsgBody.setDuration(fileMsgBody2.getDuration());
                        fileMsgBody.setExtra(fileMsgBody2.getExtra());
                        // Serialized before the local path is set, so the server copy carries only
                        // server data.
                        String object2Json = new Gson().toJson(fileMsgBody);
                        // The local path is added afterwards, so the stored content can still open
                        // the file from disk.
                        fileMsgBody.setPath(fileMsgBody2.getPath());
                        message.setContent(new Gson().toJson(fileMsgBody));
                        String logText = "发送文件() called with: info = [" + object2Json;
                        message.saveOrUpdate();
                        // The chat request carries the path-free JSON, not the stored content.
                        sendMessage(message, i, object2Json);
                        return;
                    // Codes 800 and 8000 both show a toast; 800 uses fixed text and 8000 shows the
                    // server's "msg".
                    case 800:
                        Toast.makeText(getBaseContext(), "文件不能超过100M!", Toast.LENGTH_SHORT).show();
                        onSendFailed(message);
                        return;
                    case 8000:
                        Toast.makeText(getBaseContext(), parseObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        onSendFailed(message);
                        return;
                    default:
                        onSendFailed(message);
                        return;
                }
            }

            @Override
            public void onFailure(HttpError errorInfo) {
                onSendFailed(message);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each start posts one SendTask. The Handler is created here, so the task runs on this
     * thread's looper, which for service callbacks is the main thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Handler   mQueryHandler = new Handler();
            Message message = (Message) intent.getSerializableExtra("MSG");
            // A missing "POSTION" extra yields 0, which selects the type dispatch in SendTask.
            int position = intent.getIntExtra("POSTION", 0);
            mQueryHandler.post(new SendTask( mQueryHandler,message,position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the message as a form. message_type 3 goes to the group endpoint with group_id and an
     * optional extend value; every other type goes to the one-to-one endpoint with target, privacy
     * and forward flags. The reply is handled on the callback Handler.
     */
    public void sendMessage(Message message, int postion , String content) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("开始发送消息 ");
        stringBuilder.append(message.getGuid());
        stringBuilder.append("   ");
        stringBuilder.append(postion);
        stringBuilder.append("   ");
        stringBuilder.append(content);
        stringBuilder.append("  ");
        stringBuilder.append(message);
        stringBuilder.toString();
        FormBody.Builder params = new FormBody.Builder();
        String url;
        if (message.getMessage_type() == 3) {
            params.add("group_id", String.valueOf(message.getGroup_id()));
            params.add("type", String.valueOf(message.getType()));
            params.add("content", content);
            // "from" is "0" on both endpoints.
            params.add("from", "0");
            if (!TextUtils.isEmpty(message.getExtend())) {
                params.add("extend", message.getExtend());
            }
            url = "http://chat.example:9013/ChatApi/GroupChat";
        } else {
            params.add("message_type", "" + message.getMessage_type());
            params.add("to_user_id", String.valueOf(message.getTargetId()));
            params.add("type", String.valueOf(message.getType()));
            params.add("content", content);
            params.add("is_private", message.getIs_private() ? "1" : "0");
            params.add("isfilemsgforward", !message.isIsfilemsgforward() ? "0" : "1");
            params.add("from", "0");
            url = "http://chat.example:9013/ChatApi/Chat";
        }
        // The response arrives as an android.os.Message; only what == 1 with a non-null obj is
        // parsed, and everything else counts as failure.
        ApiClient.post(url, params.build(), new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if(msg.what==1){
                    if (msg.obj!= null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                            switch (jsonObject.getIntValue("code")) {
                                case 200:
                                    Message message1 = ApiClient.fromJson(jsonObject.getString("data"), Message.class);
                                    // If "data" parses to null, neither callback runs and the
                                    // message keeps its current status.
                                    if (message1 != null) {
                                        onSendSuccess(message, message1);
                                    }
                                    return;
                                // Code 201 shows the server's "msg" before failing.
                                case 201:
                                    Toast.makeText(MyApplication.appContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    onSendFailed(message);
                                    return;
                                default:
                                    onSendFailed(message);
                                    return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onSendFailed(message);
                        }
                    } else {
                        onSendFailed(message);
                    }
                } else {
                    onSendFailed(message);
                }
            }
        });
    }

    /**
     * Marks the message with sent status 2 and saves it by guid. message_type 7 is reported only
     * over EventBus, with oldGuid equal to guid; every other type updates the open chat screen, if
     * any, and then the conversation list.
     */
    public void onSendFailed(Message message) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("sendSuccess: 发送失败 ");
        stringBuilder.append(message.tolog());
        stringBuilder.toString();
        message.setSentStatus(2);
        message.saveOrUpdate("guid = ?", message.getGuid());
        if (message.getMessage_type() == 7) {
            message.setOldGuid(message.getGuid());
            EventBus.getDefault().post(new EventMessage(2055, message));
            return;
        } else if (ChatHelper.getInstance().chatActivity != null) {
            ChatHelper.getInstance().chatActivity.updateMessage(message.getGuid(), message);
        }
        ChatHelper.getInstance().updateConversation(message, true);
    }

    /**
     * Applies the server copy to the local message: status 3, plus the server's create_time and
     * guid. The row is then saved and the UI updated according to message_type and privacy.
     */
    public void onSendSuccess(Message message, Message message1) {
        // The local guid is kept because the row in the store and the chat UI are still keyed by
        // it after setGuid replaces it.
        String guid = message.getGuid();
        message.setSentStatus(3);
        message.setTime(message.getTime());
        message.setCreate_time(message1.getCreate_time());
        message.setGuid(message1.getGuid());
        // message_type 7 is only posted to EventBus with the old guid; it is not saved here.
        if (message.getMessage_type() == 7) {
            message.setOldGuid(guid);
            EventBus.getDefault().post(new EventMessage(2055, message));
            return;
        }
        StringBuilder stringBuilder;
        // Private messages go to subscribers of event 2054 carrying oldGuid, instead of a direct
        // chat-screen update.
        if (message.getIs_private()) {
            message.setOldGuid(guid);
            // Kept under the server's guid, which the peer's read receipt names.
            message.saveOrUpdate("guid = ?", guid);
            EventBus.getDefault().post(new EventMessage(2054, message));
        } else {
            // Matching on the old guid makes this update the existing row rather than insert a new
            // one.
            message.saveOrUpdate("guid = ?", guid);
            if (ChatHelper.getInstance().chatActivity != null) {
                // The chat screen looks up the entry by the old guid and replaces it with the
                // updated message.
                ChatHelper.getInstance().chatActivity.updateMessage(guid, message);
            }
            ChatHelper.getInstance().updateConversation(message, true);
            // Runs only for non-private messages that have the local read-delete flag set.
            if (message.isReadDelLocal()) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("sendSuccess: 本地销毁");
                stringBuilder.append(guid);
                stringBuilder.toString();
                // Local copy is deleted 20 seconds after sending
                ChatHelper chatHelper = ChatHelper.getInstance();
                MessageDeliveryTask destructTask = new MessageDeliveryTask(this, message, guid);
                chatHelper.mainHandler.postDelayed(new SubmitRunnable(chatHelper, destructTask), 20000L);
            }
        }

    }
}
