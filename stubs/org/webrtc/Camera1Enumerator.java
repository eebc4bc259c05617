// Stand-in for WebRTC's Camera1Enumerator (org.webrtc): names the device's cameras from the
// platform camera info, in WebRTC's "Camera N, Facing front|back, Orientation D" form.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    public final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        // Reads the name text, so an unknown name gives false; WebRTC looks the camera up and
        // throws.
        return deviceName.contains("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("Facing back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, captureToTexture);
    }
}
