// Stand-in for WebRTC's AudioSource (org.webrtc): the microphone source; no device is opened here.
package org.webrtc;

public class AudioSource {
    /**
     * Releases nothing here; WebRTC's dispose frees the native source.
     */
    public void dispose() {
    }
}
