package media.egl;

import org.webrtc.EglBase;

/**
 * The one EGL context of the process, shared by every video renderer and capturer.
 */
public final class EglProvider {

    public static EglBase eglBase;

    /**
     * Synchronized so concurrent first calls create one context; nothing here releases it.
     */
    public static synchronized EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
