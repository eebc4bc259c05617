package app.rtc.base;

import org.webrtc.PeerConnectionFactory;

/**
 * The one peer connection factory of the process, made on first use with the network ignore mask
 * set before it.
 */
public final class PeerConnectionFactoryProxy {

    public static int networkIgnoreMask;
    public static PeerConnectionFactory factory;

    /** Loads WebRTC for the application context given to ContextInitializer. */
    public static void initialize() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(ContextInitializer.context)
                .createInitializationOptions());
    }

    public static synchronized PeerConnectionFactory instance() {
        if (factory == null) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = networkIgnoreMask;
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        }
        return factory;
    }
}
