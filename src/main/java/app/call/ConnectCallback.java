package app.call;

import app.call.p2p.P2PManager;

/**
 * Result of joining the signalling server: tells the call whether the server is reachable.
 */
public class ConnectCallback implements SignalingClient.Callback<Void> {
    public final CallManager manager;
    public final String userName;

    public ConnectCallback(CallManager manager, String userName) {
        this.manager = manager;
        this.userName = userName;
    }

    @Override
    public void onSuccess(Void result) {
        // The connected flag is updated before the listener is told, so a listener reading it sees
        // the new state.
        manager.connected = true;
        if (manager.listener != null) {
            ((P2PManager) manager.listener).onServerConnected2(true);
        }
    }

    @Override
    public void onFailure(String error) {
        // On failure the flag is cleared first, in the same order.
        manager.connected = false;
        if (manager.listener != null) {
            ((P2PManager) manager.listener).onServerConnected2(false);
        }
    }
}
