// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc): the video renderer view. The renderer
// can't draw here, so it is a plain View that keeps the settings the code gives it.
package org.webrtc;

import android.content.Context;
import android.view.View;

/**
 * A View, not WebRTC's SurfaceView; the overlay flag is only stored.
 */
public class SurfaceViewRenderer extends View implements VideoSink {

    public EglBase.Context sharedContext;
    public RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    public boolean mirror;
    public boolean mediaOverlay;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        this.mediaOverlay = isMediaOverlay;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void clearImage() {
    }

    public void release() {
        sharedContext = null;
    }
}
