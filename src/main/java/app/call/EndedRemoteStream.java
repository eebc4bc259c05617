package app.call;

/**
 * Announces that a remote stream stopped being published.
 */
public final class EndedRemoteStream extends P2PRemoteStream {
    /**
     * Only an id and origin are given. The type itself tells observers the stream ended.
     */
    public EndedRemoteStream(String id, String origin) {
        super(id, origin);
    }
}
