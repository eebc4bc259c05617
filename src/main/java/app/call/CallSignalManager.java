package app.call;

import app.call2.CallManager;
import app.call2.MqttCallManager;
import app.call2.MqttClient;

/**
 * Carries the peer-to-peer call invite and cancel to the callee: they go to the chat server's call
 * endpoint, which delivers them to the callee's MQTT topic. The room is created there first, so
 * the callee's room check finds it.
 */
public class CallSignalManager {

    /**
     * INSTANCE is built on first use of Holder. The MQTT link is read at that moment, and a link
     * opened later is not picked up.
     */
    public static class Holder {
        public static final CallSignalManager INSTANCE = new CallSignalManager();
    }

    /** Posts the call events through the call manager's signalling. */
    public static class Sender {
        public MqttCallManager calls() {
            // Looked up on every call, so it follows whatever sessionCallback the call manager
            // holds at the time.
            return CallManager.InstanceHolder.instance.sessionCallback;
        }

        /**
         * Creates the room on the server. It must run before sendInvite so the callee's room check
         * finds the room.
         */
        public void subscribe(String room) {
            calls().sendCreate(room);
        }

        public void sendInvite(String room, String fromId, String toId, boolean audioOnly) {
            calls().sendP2pInvite(room, fromId, toId, audioOnly);
        }

        public void sendCancel(String room, String fromId, String toId, boolean audioOnly) {
            calls().sendP2pCancel(room, fromId, toId, audioOnly);
        }
    }

    /** The MQTT link replies come back on, as opened by the main screen before the first call. */
    public final MqttClient connection = CallManager.InstanceHolder.instance.mqttClient;
    public final Sender sender = new Sender();
}
