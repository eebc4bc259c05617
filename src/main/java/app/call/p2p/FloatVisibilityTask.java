/*
 * Runnable that calls returnToActivity on the float window service with a flag fixed at
 * construction, so the call can be posted to a handler later.
 */
package app.call.p2p;

import com.talravia.jtchat.owt.P2PFloatWindowServer;

public class FloatVisibilityTask implements Runnable {
    public final P2PFloatWindowServer service;
    public final boolean show;

    public FloatVisibilityTask(P2PFloatWindowServer service, boolean show) {
        this.service = service;
        this.show = show;
    }

    @Override
    public void run() {
        service.returnToActivity(show);
    }
}
