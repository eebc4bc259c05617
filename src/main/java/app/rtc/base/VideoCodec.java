package app.rtc.base;

/**
 * Video codecs a stream can be published or subscribed with, by their SDP names.
 */
public enum VideoCodec {
    VP8("VP8"),
    VP9("VP9"),
    H264("H264"),
    H265("H265"),
    INVALID("");

    public final String name;

    VideoCodec(String name) {
        this.name = name;
    }

    /** The codec with this name, ignoring case; INVALID for an unknown name. */
    public static VideoCodec fromString(String codecName) {
        for (VideoCodec codec : values()) {
            if (codec != INVALID && codec.name.equalsIgnoreCase(codecName)) {
                return codec;
            }
        }
        return INVALID;
    }
}
