package app.config;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

/**
 * Settings of the call engine: the STUN and TURN servers its peer connections use.
 */
public class SkyEngineConfig {
    public final List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    public SkyEngineConfig() {
        // STUN only finds the public address; the TURN entry relays media when direct paths fail
        // and needs its credentials.
        iceServers.add(new PeerConnection.IceServer(ApiClient.withHost("stun:203.0.113.10")));
        iceServers.add(new PeerConnection.IceServer(ApiClient.withHost("turn:203.0.113.10:3478"), "user", "TURN_PASSWORD_PLACEHOLDER"));
    }
}
