/*
 * Runnable that reports a cancel to the manager's listener, which must be non-null.
 */
package app.call.p2p;

public class CancelTimeoutTask implements Runnable {
    public final P2PManager manager;

    public CancelTimeoutTask(P2PManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.onCancel();
    }
}
