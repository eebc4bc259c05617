package app.call;

import app.rtc.base.RemoteStream;

/**
 * A stream a call partner published, as the signalling client announces it.
 */
public class P2PRemoteStream extends RemoteStream {
    /**
     * mediaStream stays unset until a subscription's peer connection delivers media.
     */
    public P2PRemoteStream(String id, String origin) {
        super(id, origin);
    }
}
