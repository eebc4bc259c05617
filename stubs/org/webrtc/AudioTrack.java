// Stand-in for WebRTC's AudioTrack (org.webrtc): no audio is captured or played here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id);
    }
}
