package app.rtc.base;

/**
 * A stream published to the signalling server, known by its server id; ended once unpublished.
 */
public class Publication {
    public final String id;
    public boolean ended;

    public Publication(String id) {
        this.id = id;
    }
}
