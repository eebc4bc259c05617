// Stand-in for WebRTC's CameraVideoCapturer (org.webrtc): a camera capturer that can switch
// between the front and back cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera events; no camera is opened here, so none is called. */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
