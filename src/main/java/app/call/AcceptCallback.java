package app.call;

import app.call.p2p.P2PManager;

/**
 * Result of sending "chat-accepted": the caller becomes the call partner and the call is on; if
 * the message can't be delivered the caller is offline.
 */
public class AcceptCallback implements SignalingClient.Callback<Void> {
    public final CallManager manager;
    public final User2 peer;
    public final boolean audioCall;

    public AcceptCallback(CallManager manager, User2 peer, boolean audioCall) {
        this.manager = manager;
        this.peer = peer;
        this.audioCall = audioCall;
    }

    @Override
    public void onSuccess(Void result) {
        // The partner is set before onCalling2 runs, so it is known by the time the call is
        // reported on.
        CallManager.setPeer(manager, peer);
        if (manager.listener != null) {
            ((P2PManager) manager.listener).onCalling2();
        }
    }

    @Override
    public void onFailure(String error) {
        // A failed delivery is taken as the caller being offline, and no partner is set.
        if (manager.listener != null) {
            ((P2PManager) manager.listener).onOffline2(peer.userId);
        }
    }
}
