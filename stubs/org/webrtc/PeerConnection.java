// Stand-in for WebRTC's PeerConnection (org.webrtc). No media engine or network transport runs
// here: offers and answers are SDP texts naming the local tracks, a remote description's tracks
// are announced as a remote stream, and once both descriptions are set the connection reports
// CONNECTED. No ICE candidates are gathered. Callbacks run on the calling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    public final RTCConfiguration configuration;
    public final Observer observer;
    public final List<MediaStream> localStreams = new ArrayList<>();
    public SessionDescription localDescription;
    public SessionDescription remoteDescription;
    public IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        MediaStream remote = new MediaStream(msid(sdp.description));
        if (sdp.description.contains("m=audio")) {
            remote.addTrack(new AudioTrack(remote.id + "a0"));
        }
        if (sdp.description.contains("m=video")) {
            remote.addTrack(new VideoTrack(remote.id + "v0"));
        }
        observer.onAddStream(remote);
        checkConnected();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return state;
    }

    public void close() {
        state = IceConnectionState.CLOSED;
    }

    public void dispose() {
        close();
        // Only forgets the local streams; WebRTC's dispose also disposes each of them, so here
        // their tracks stay undisposed.
        localStreams.clear();
    }

    void checkConnected() {
        // Goes straight from NEW to CONNECTED, and only once; in WebRTC the state passes through
        // CHECKING and can change again later.
        if (state == IceConnectionState.NEW && localDescription != null && remoteDescription != null) {
            state = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(state);
        }
    }

    /** An SDP text with one m-line per kind of track in the local streams. */
    String sdp() {
        StringBuilder sb = new StringBuilder("v=0\r\no=- ").append(System.nanoTime()).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean audio = false;
        boolean video = false;
        String msid = "stream";
        for (MediaStream s : localStreams) {
            msid = s.id;
            audio |= !s.audioTracks.isEmpty();
            video |= !s.videoTracks.isEmpty();
        }
        sb.append("a=msid-semantic: WMS ").append(msid).append("\r\n");
        if (audio) {
            sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 H264/90000\r\n");
        }
        return sb.toString();
    }

    static String msid(String sdp) {
        int i = sdp.indexOf("WMS ");
        if (i < 0) {
            return "remote";
        }
        int end = sdp.indexOf('\r', i);
        return sdp.substring(i + 4, end < 0 ? sdp.length() : end);
    }
}
