// Stand-in for WebRTC's VideoSource (org.webrtc): the source a capturer feeds; no frames are
// produced here.
package org.webrtc;

public class VideoSource {

    public boolean capturing;

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                capturing = success;
            }

            @Override
            public void onCapturerStopped() {
                capturing = false;
            }
        };
    }

    public void dispose() {
    }
}
