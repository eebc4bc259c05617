/*
 * Receives the raw reply text of a form-params HTTP request and relays it to a Handler. On success
 * it sends what 1 with the text, and on failure what -1 with no object. A reply that exactly
 * matches the token-invalid JSON instead starts a re-login through ApiClient with the saved url
 * and params. In that case the Handler gets no message from here.
 */
package com.talravia.jtchat.base.util;

import android.os.Handler;
import android.os.Message;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;

import common.util.ApiClient;

import java.util.TreeMap;

public final class ParamsRequestCallback extends HttpCallback {
    public final Handler handler;
    public final TreeMap params;
    public final String url;

    public ParamsRequestCallback(Handler handler, String str, TreeMap treeMap) {
        this.handler = handler;
        this.url = str;
        this.params = treeMap;
    }

    @Override
    public void onSuccess(Object obj) {
        String str = (String) obj;
        // The comparison is exact, so extra spaces or a different field order do not match. Such a
        // reply is passed on as a success.
        if (str.equals("{\"code\":201,\"msg\":\"Token无效！\"}")) {
            ApiClient.relogin(this.url, this.params, null, this.handler);
            return;
        }
        Message message = new Message();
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
