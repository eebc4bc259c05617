package com.talravia.jtchat.base.util;

import android.os.Handler;
import android.os.Message;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;

import common.util.ApiClient;

import java.util.TreeMap;

import okhttp3.RequestBody;

public final class BodyRequestCallback extends HttpCallback {
    public final Handler handler;
    public final RequestBody body;
    public final String url;

    public BodyRequestCallback(Handler handler, String str, RequestBody e0Var) {
        this.handler = handler;
        this.url = str;
        this.body = e0Var;
    }

    @Override
    public void onSuccess(Object obj) {
        String str = (String) obj;
        // Compares the raw response text exactly; any difference in spacing or field order will
        // not match. On a match, the request is handed to ApiClient.relogin with the body and no params.
        if (str.equals("{\"code\":201,\"msg\":\"Token无效！\"}")) {
            System.out.println("token无效开始重新登录");
            ApiClient.relogin(this.url, (TreeMap) null, this.body, this.handler);
            return;
        }
        Message message = new Message();
        // what 1 carries the raw response string, and -1 signals a failure with no payload.
        message.what = 1;
        message.obj = str;
        this.handler.sendMessage(message);
    }

    @Override
    public void onFailure(HttpError httpError) {
        Message message = new Message();
        message.what = -1;
        message.obj = null;
        this.handler.sendMessage(message);
    }
}
