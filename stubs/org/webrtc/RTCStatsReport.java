// Stand-in for WebRTC's RTCStatsReport (org.webrtc): a connection's statistics at one moment.
package org.webrtc;

public class RTCStatsReport {

    public final long timestampUs;

    public RTCStatsReport(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", stats: [] }";
    }
}
