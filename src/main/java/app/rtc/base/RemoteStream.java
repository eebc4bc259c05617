package app.rtc.base;

import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream another participant published: its server id, the publisher's participant id (origin)
 * and, once subscribed, its media.
 */
public class RemoteStream {

    /** Marker for those watching a remote stream. */
    public interface StreamObserver {
    }

    public final String id;
    public final String origin;
    public MediaStream mediaStream;
    public List<StreamObserver> observers = new ArrayList<>();

    public RemoteStream(String id, String origin) {
        this.id = id;
        this.origin = origin;
    }

    public void attach(SurfaceViewRenderer renderer) {
        if (mediaStream != null && !mediaStream.videoTracks.isEmpty()) {
            mediaStream.videoTracks.get(0).addSink(renderer);
        }
    }

    public void detach(SurfaceViewRenderer renderer) {
        if (mediaStream != null && !mediaStream.videoTracks.isEmpty()) {
            mediaStream.videoTracks.get(0).removeSink(renderer);
        }
    }
}
