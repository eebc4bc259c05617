// Stand-in for WebRTC's MediaConstraints (org.webrtc): optional settings for sources and offers;
// the code sets none.
package org.webrtc;

public class MediaConstraints {
}
