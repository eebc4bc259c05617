/*
 * Bridges an HttpCallback to a Handler so the Handler's own thread decides what to show. A success
 * sends what 1 with the response string, and a failure sends what -1 with no body.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.base.BaseActivity;

import com.talravia.http.error.HttpError;
import com.talravia.http.callback.HttpCallback;

public class ReportSubmitCallback extends HttpCallback {
    public final Handler handler;

    public ReportSubmitCallback(BaseActivity activity, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object data) {
        // A result that is not a String would throw ClassCastException here.
        String str = (String) data;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = str;
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(HttpError error) {
        Message msg = new Message();
        msg.what = -1;
        msg.obj = null;
        handler.sendMessage(msg);
    }
}
