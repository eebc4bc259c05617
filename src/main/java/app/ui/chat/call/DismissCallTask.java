package app.ui.chat.call;

import app.call.p2p.P2PManager;

/**
 * Posts onBusy to the call screen or window: the callee is busy and the call ends. The listener
 * must be non-null when this runs.
 */
public class DismissCallTask implements Runnable {
    public final P2PManager manager;

    public DismissCallTask(P2PManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.onBusy();
    }
}
