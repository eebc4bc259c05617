// Stand-in for WebRTC's EglBase (org.webrtc): the OpenGL context the renderers and the camera
// share. No GPU context exists here; the object only carries the shared context between them.
package org.webrtc;

public interface EglBase {

    /** The shared context handed to renderers and capture helpers. */
    interface Context {
    }

    static EglBase create() {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
