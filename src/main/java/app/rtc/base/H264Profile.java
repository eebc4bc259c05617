package app.rtc.base;

/**
 * H.264 profiles with their profile-level-id.
 */
public enum H264Profile {
    CONSTRAINED_BASELINE("42e01f"),
    BASELINE("42001f"),
    MAIN("4d0032"),
    HIGH("640032");

    public final String profileLevelId;

    H264Profile(String profileLevelId) {
        this.profileLevelId = profileLevelId;
    }
}
