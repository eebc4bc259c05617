package app.rtc.base;

/**
 * Audio codecs a stream can be published or subscribed with, by their SDP names.
 */
public enum AudioCodec {
    OPUS("opus"),
    ISAC("ISAC"),
    G722("G722"),
    PCMU("PCMU"),
    PCMA("PCMA"),
    ILBC("ILBC"),
    INVALID("");

    public final String name;

    AudioCodec(String name) {
        this.name = name;
    }

    /** The codec with this name, ignoring case; INVALID for an unknown name. */
    public static AudioCodec fromString(String codecName) {
        for (AudioCodec codec : values()) {
            if (codec != INVALID && codec.name.equalsIgnoreCase(codecName)) {
                return codec;
            }
        }
        return INVALID;
    }
}
