package app.rtc.base;

/**
 * A video codec choice, with the H.264 profile when the codec is H.264.
 */
public final class VideoCodecParams {
    public final VideoCodec name;
    public final H264Profile profile;

    public VideoCodecParams(VideoCodec name) {
        this(name, null);
    }

    public VideoCodecParams(VideoCodec name, H264Profile profile) {
        this.name = name;
        this.profile = profile;
    }
}
