package app.call.p2p;

import android.widget.LinearLayout;

import org.webrtc.RTCStatsReport;

/**
 * Controls and events of the peer-to-peer call: what the call screen and the floating window ask
 * of the call, and what the signalling reports to it.
 */
public interface P2PEvents {
    void accept();

    void hangup();

    void switchLocalAudio();

    void switchLocalVideo();

    void setSurfaceViewParents(LinearLayout localview, LinearLayout remoteview);

    /**
     * Boxed. ConnectCallback always passes true or false, never null.
     */
    void onServerConnected2(Boolean connected);

    void onInvited2(String from);

    void onAudioInvited2(String from);

    void onInviteForMqtt2(String inviteId, boolean isVoiceOnly, String callRoom);

    void onCalling2();

    void onStreamPrepared2();

    void onDenied2(String to);

    void onRemoteReject(String from);

    void onHangup2(String from);

    /**
     * ConnectCallback's sibling AcceptCallback passes the unreachable peer's userId here.
     */
    void onOffline2(String to);

    void onCallTimeout();

    void onDisconnect();

    void onMediaStats2(RTCStatsReport stats, boolean ontraffic);
}
