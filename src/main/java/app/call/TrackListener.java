package app.call;

import java.util.ArrayList;

import app.call.p2p.P2PManager;

/**
 * Result of publishing the local stream: the publication becomes the call's room, the call counts
 * as connected and the stream as sent.
 */
public class TrackListener implements SignalingClient.Callback<Room> {
    public final CallManager manager;

    public TrackListener(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Room room) {
        CallManager.setRoom(manager, room);
        room.listeners = new ArrayList<>();
        room.listeners.add(manager);
        if (manager.listener != null) {
            ((P2PManager) manager.listener).onCalling2();
        }
        CallManager.notifySendState(manager, true);
    }

    @Override
    public void onFailure(String error) {
        System.out.println("publish failed: " + error);
        manager.endCall();
    }
}
