package app.rtc.base;

/**
 * A video codec to publish with and its maximum bitrate in kbps.
 */
public final class VideoEncodingParams {
    public final VideoCodecParams codec;
    public final int maxBitrate;

    public VideoEncodingParams(VideoCodecParams codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }
}
