package app.call;

import app.rtc.base.AudioCodecParams;
import app.rtc.base.VideoCodecParams;

import java.util.List;

/**
 * What to receive of a remote stream: the audio codecs and, unless null, the video codecs and
 * format. Without a video part the subscription is audio only.
 */
public final class SubscribeOptions {

    public static final class AudioSubscription {
        public final List<AudioCodecParams> codecs;

        public AudioSubscription(List<AudioCodecParams> codecs, String rid) {
            this.codecs = codecs;
        }
    }

    public static final class VideoSubscription {
        public final List<VideoCodecParams> codecs;
        public int width;
        public int height;
        public int frameRate;
        public double bitrateMultiplier;
        public int keyFrameInterval;
        public String rid;

        public VideoSubscription(List<VideoCodecParams> codecs, String rid) {
            this.codecs = codecs;
            this.rid = rid;
        }
    }

    public final AudioSubscription audio;
    /**
     * Null means audio only: SignalingClient.subscribe then clears the received video tracks once
     * media has arrived.
     */
    public final VideoSubscription video;

    public SubscribeOptions(AudioSubscription audio, VideoSubscription video, String rid) {
        this.audio = audio;
        this.video = video;
    }
}
