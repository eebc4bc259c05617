/*
 * Runnable that reports stream readiness to the manager's listener, which must be non-null.
 */
package app.call.p2p;

public class StreamPreparedTask implements Runnable {
    public final P2PManager manager;

    public StreamPreparedTask(P2PManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.onStreamReady();
    }
}
