package app.call;

/**
 * Result of subscribing to the partner's stream: it becomes the call's remote stream, shown in the
 * remote view for a video call. When the partner stops publishing, the partner has hung up.
 */
public class SubscribeCallback implements SignalingClient.Callback<CallSession> {
    public final CallManager manager;
    public final P2PRemoteStream remoteStream;

    public SubscribeCallback(CallManager manager, P2PRemoteStream remoteStream) {
        this.manager = manager;
        this.remoteStream = remoteStream;
    }

    @Override
    public void onSuccess(CallSession session) {
        manager.mediaSession = session;
        manager.remoteStream = remoteStream;
        if (!manager.localHidden && manager.remoteView != null) {
            remoteStream.attach(manager.remoteView);
        }
        remoteStream.observers.add(manager);
        session.endedListener = () -> {
            manager.mediaSession = null;
            manager.endCall();
        };
        CallManager.notifySendState(manager, false);
    }

    @Override
    public void onFailure(String error) {
        System.out.println("subscribe failed: " + error);
        manager.endCall();
    }
}
