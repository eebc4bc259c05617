// Stand-in for WebRTC's MediaStreamTrack (org.webrtc): a track with its id and enabled state.
package org.webrtc;

public class MediaStreamTrack {

    public final String id;
    public boolean enabled = true;

    public MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        this.enabled = enable;
        return true;
    }

    public void dispose() {
    }
}
