// Stand-in for WebRTC's Camera1Capturer (org.webrtc): the camera can't deliver frames here, so it
// keeps the chosen camera and capture format and reports start, stop and switch to its observers.
package org.webrtc;

import android.content.Context;

public class Camera1Capturer implements CameraVideoCapturer {

    public String cameraName;
    public final boolean captureToTexture;
    public CapturerObserver capturerObserver;
    public boolean capturing;
    public int width;
    public int height;
    public int framerate;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
        this.captureToTexture = captureToTexture;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() {
        if (capturing && capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
        capturing = false;
    }

    /** Moves to the next camera facing the other way, if the device has one. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // WebRTC takes the next device name in list order instead; this stub takes the first
        // camera of the other facing.
        Camera1Enumerator enumerator = new Camera1Enumerator(captureToTexture);
        boolean front = enumerator.isFrontFacing(cameraName);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) != front) {
                cameraName = name;
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchDone(!front);
                }
                return;
            }
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError("No camera to switch to.");
        }
    }

    @Override
    public void dispose() {
        stopCapture();
        capturerObserver = null;
    }
}
