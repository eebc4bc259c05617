package app.chat.core.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.service.HwPushService;

/**
 * Result of uploading the Huawei push token: passed on as the service passes its other events,
 * a "com.talravia.jtchat.action" broadcast with the method and the reply.
 */
public class TokenUploadCallback extends Handler {
    public final HwPushService service;

    public TokenUploadCallback(HwPushService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent();
        intent.setAction("com.talravia.jtchat.action");
        intent.setPackage(service.getPackageName());
        intent.putExtra("method", "onTokenUploaded");
        intent.putExtra("msg", msg.what == 1 && msg.obj != null ? msg.obj.toString() : "token upload failed");
        service.sendBroadcast(intent);
    }
}
