package app.call;

import org.webrtc.Camera1Capturer;
import org.webrtc.SurfaceTextureHelper;

/**
 * The camera capturer of a call with the size and frame rate to capture at.
 */
public final class LocalCameraCapturer extends Camera1Capturer {
    public int width;
    public int height;
    public int fps;
    public SurfaceTextureHelper textureHelper;

    public LocalCameraCapturer(String cameraName, boolean captureToTexture) {
        super(cameraName, null, captureToTexture);
    }

    /** Switches between the front and back cameras. */
    public void toggleCamera() {
        switchCamera(null);
    }
}
