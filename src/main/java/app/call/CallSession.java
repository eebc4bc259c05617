package app.call;

/**
 * A subscription to a call partner's stream. It ends when the partner stops publishing, which
 * runs endedListener once; stopping it here ends it without that.
 */
public final class CallSession {
    public final String id;
    public final P2PRemoteStream stream;
    public final SignalingClient signaling;
    public Runnable endedListener;
    public boolean ended;

    public CallSession(String id, P2PRemoteStream stream, SignalingClient signaling) {
        this.id = id;
        this.stream = stream;
        this.signaling = signaling;
    }

    /**
     * Ends without running endedListener, so a local stop is not reported as the partner leaving.
     * A second call does nothing.
     */
    public void stop() {
        if (!ended) {
            ended = true;
            signaling.unsubscribe(this);
        }
    }

    /** The partner stopped publishing the stream. */
    public void end() {
        // Whichever of stop and end runs first sets ended, so endedListener runs at most once.
        if (!ended) {
            ended = true;
            if (endedListener != null) {
                endedListener.run();
            }
        }
    }
}
