/*
 * Handles the reply to a re-login request and, on success, retries the original request. A message
 * with what 1 carries the reply text. Code 200 stores and saves the returned user, then posts the
 * saved url again to the original callback. Code 401 logs the chat session out and sends the
 * callback nothing. Every other outcome sends the callback what -1 with no object, including a
 * null payload or an exception.
 */
package com.talravia.jtchat.base.util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.bean.User;
import app.chat.helper.ChatHelper;

import common.util.ApiClient;

import java.util.TreeMap;

import okhttp3.RequestBody;

public final class LoginResponseHandler extends Handler {
    public final Handler callback;
    public final RequestBody body;
    public final TreeMap params;
    public final String url;

    public LoginResponseHandler(TreeMap treeMap, String str, Handler handler, RequestBody e0Var) {
        this.params = treeMap;
        this.url = str;
        this.callback = handler;
        this.body = e0Var;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            try {
                if (message.obj != null) {
                    JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                    if (jsonObject.getIntValue("code") == 200) {
                        // currentUser is replaced before saving, so later getCurrentUser calls see
                        // the new user immediately.
                        UserSession.currentUser = ApiClient.fromJson(jsonObject.getString("data"), User.class);
                        UserSession.saveUser(MyApplication.appContext, UserSession.currentUser);
                        // Params take priority, and the body is sent only when params is null, as
                        // BodyRequestCallback passes them.
                        if (this.params != null) {
                            ApiClient.post(this.url, this.params, this.callback);
                            return;
                        } else {
                            ApiClient.post(this.url, this.body, this.callback);
                            return;
                        }
                    } else if (jsonObject.getIntValue("code") == 401) {
                        // Returns without messaging the callback, so the original request ends
                        // here.
                        ChatHelper.getInstance().logout((com.talravia.jtchat.bean.Message) null);
                        return;
                    } else {
                        Message message2 = new Message();
                        message2.what = -1;
                        message2.obj = null;
                        this.callback.sendMessage(message2);
                        return;
                    }
                }
            } catch (Exception e) {
                System.out.println("登录异常：" + e);
                Message message3 = new Message();
                message3.what = -1;
                message3.obj = null;
                this.callback.sendMessage(message3);
                return;
            }
        }
        // Reached when what is not 1 or the payload is null.
        Message message4 = new Message();
        message4.what = -1;
        message4.obj = null;
        this.callback.sendMessage(message4);
    }
}
