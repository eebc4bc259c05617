package app.rtc.base;

/**
 * State of the link to the signalling server.
 */
public enum ConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
