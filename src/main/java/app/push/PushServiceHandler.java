/*
 * Built with Handler's no-argument constructor, so it binds to the constructing thread's looper;
 * handleMessage takes no action.
 */
package app.push;

import android.os.Handler;
import android.os.Message;

import com.talravia.jtchat.service.HwPushService;

public class PushServiceHandler extends Handler {

    public PushServiceHandler(final HwPushService service) {
    }

    @Override
    public void handleMessage(final Message msg) {
    }
}
