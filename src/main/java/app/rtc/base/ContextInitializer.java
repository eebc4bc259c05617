package app.rtc.base;

import android.app.Application;
import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

/**
 * Process-wide WebRTC set-up: the application context and the EGL contexts of the local and
 * remote renderers, set once before the peer connection factory is made.
 */
public final class ContextInitializer {

    /** Network adapter kinds with their bit in the factory's ignore mask. */
    public enum NetworkType {
        ETHERNET(PeerConnectionFactory.Options.ADAPTER_TYPE_ETHERNET),
        WIFI(PeerConnectionFactory.Options.ADAPTER_TYPE_WIFI),
        CELLULAR(PeerConnectionFactory.Options.ADAPTER_TYPE_CELLULAR),
        VPN(PeerConnectionFactory.Options.ADAPTER_TYPE_VPN),
        LOOPBACK(PeerConnectionFactory.Options.ADAPTER_TYPE_LOOPBACK);

        public final int mask;

        NetworkType(int mask) {
            this.mask = mask;
        }
    }

    public static ContextInitializer instance;
    public static boolean initialized;
    public static Context context;
    public static EglBase.Context localEglContext;
    public static EglBase.Context remoteEglContext;

    public ContextInitializer setApplicationContext(Application application) {
        context = application;
        return this;
    }
}
