package app.rtc.base;

/**
 * An audio codec choice.
 */
public final class AudioCodecParams {
    public final AudioCodec name;

    public AudioCodecParams(AudioCodec name) {
        this.name = name;
    }
}
