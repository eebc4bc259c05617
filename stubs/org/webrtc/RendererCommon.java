// Stand-in for WebRTC's RendererCommon (org.webrtc): the renderers' scaling types and events.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** Renderer callbacks; no frames are drawn here, so none is ever called. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
