/*
 * A publication that keeps its listeners and the signaling client that created it. closeAll marks
 * it ended once and queues release on each listener's own executor; later calls do nothing. Once
 * ended is set, CallManager.clearState skips the unpublish.
 */
package app.call;

import app.rtc.base.Publication;

import java.util.List;

public final class Room extends Publication {
    public List<Room.RoomListener> listeners;
    public static interface RoomListener {
    }

    public final SignalingClient signaling;

    public Room(String roomId, SignalingClient signaling) {
        super(roomId);
        this.signaling = signaling;
    }

    public void closeAll() {
        if (!this.ended) {
            this.ended = true;
            List<RoomListener> list = this.listeners;
            if (list != null) {
                for (RoomListener item : list) {
                    ((CallManager)item).executor.execute(() -> ((CallManager)item).release());
                }
            }
        }
    }
}
