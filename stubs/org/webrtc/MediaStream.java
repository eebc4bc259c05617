// Stand-in for WebRTC's MediaStream (org.webrtc): a stream's audio and video tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    public final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public void dispose() {
        for (AudioTrack t : audioTracks) {
            t.dispose();
        }
        for (VideoTrack t : videoTracks) {
            t.dispose();
        }
        audioTracks.clear();
        videoTracks.clear();
    }
}
