package app.call;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.webrtc.PeerConnection;

/**
 * Settings of the signalling client: the peer connection settings (ICE servers) and the TLS
 * context and host check for secure signalling servers.
 */
public final class ClientConfiguration {
    public final PeerConnection.RTCConfiguration rtcConfiguration;
    public SSLContext sslContext;
    /**
     * Optional. It is read only when SignalingClient is built, so set it before creating the
     * client.
     */
    public HostnameVerifier hostnameVerifier;

    public ClientConfiguration(PeerConnection.RTCConfiguration rtcConfiguration, SSLContext sslContext) {
        this.rtcConfiguration = rtcConfiguration;
        this.sslContext = sslContext;
    }
}
