/*
 * Holds the audio and video encoding lists passed to a publish call; CallManager fills each with
 * one entry, Opus at 64 and H.264 baseline.
 */
package app.call;

import app.rtc.base.AudioEncodingParams;
import app.rtc.base.VideoEncodingParams;

import java.util.List;

public final class SessionConfig {

    public final List<AudioEncodingParams> audioCodecs;
    public final List<VideoEncodingParams> videoCodecs;

    public SessionConfig(List<AudioEncodingParams> list, List<VideoEncodingParams> list2) {
        this.audioCodecs = list;
        this.videoCodecs = list2;
    }
}
