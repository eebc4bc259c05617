// Stand-in for WebRTC's VideoSink (org.webrtc): a receiver of a video track's frames. No frames
// are decoded here, so a sink is only registered on its track.
package org.webrtc;

public interface VideoSink {
}
