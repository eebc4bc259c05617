package app.rtc.base;

/**
 * A track of a remote stream that was added or removed.
 */
public final class TrackEvent {
    public final String streamId;
    public final String kind;

    public TrackEvent(String streamId, String kind) {
        this.streamId = streamId;
        this.kind = kind;
    }
}
