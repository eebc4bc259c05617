/*
 * Turns a report-screen HTTP result into a Message for the given Handler. A success carries what 1
 * and the response JSON string, and a failure carries what -1 and a null body, matching the
 * what/obj checks the handlers make.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.activity.ReportActivity;

import com.talravia.http.error.HttpError;
import com.talravia.http.callback.HttpCallback;

public class ReportSubmitCallbackAlt extends HttpCallback {
    public final Handler handler;

    public ReportSubmitCallbackAlt(ReportActivity activity, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object data) {
        String responseJson = (String) data;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = responseJson;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onFailure(HttpError error) {
        Message msg = new Message();
        msg.what = -1;
        msg.obj = null;
        this.handler.sendMessage(msg);
    }
}
