package app.rtc.base;

import org.webrtc.MediaConstraints;

/**
 * Settings of the microphone source of a local stream; the defaults are used.
 */
public final class AudioConstraints {
    public final MediaConstraints mediaConstraints = new MediaConstraints();
}
