package app.rtc.base;

/**
 * An audio codec to publish with and its maximum bitrate in kbps.
 */
public final class AudioEncodingParams {
    public final AudioCodecParams codec;
    public final int maxBitrate;

    public AudioEncodingParams(AudioCodecParams codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}
