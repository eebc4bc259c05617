package app.rtc.base;

import app.call.LocalCameraCapturer;

import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;

/**
 * The user's own stream: a microphone track and, when a camera capturer is given, a camera track
 * capturing at the capturer's size and frame rate.
 */
public final class LocalStream {

    public MediaStream mediaStream;
    public AudioSource audioSource;
    public VideoSource videoSource;

    public LocalStream(LocalCameraCapturer capturer, AudioConstraints constraints) {
        PeerConnectionFactory factory = PeerConnectionFactoryProxy.instance();
        String id = UUID.randomUUID().toString();
        mediaStream = factory.createLocalMediaStream(id);
        audioSource = factory.createAudioSource(constraints.mediaConstraints);
        mediaStream.addTrack(factory.createAudioTrack(id + "a0", audioSource));
        if (capturer != null) {
            videoSource = factory.createVideoSource(false);
            capturer.textureHelper = SurfaceTextureHelper.create("CaptureThread", ContextInitializer.localEglContext);
            capturer.initialize(capturer.textureHelper,
                    ContextInitializer.context, videoSource.getCapturerObserver());
            capturer.startCapture(capturer.width, capturer.height, capturer.fps);
            mediaStream.addTrack(factory.createVideoTrack(id + "v0", videoSource));
        }
    }

    public boolean hasAudio() {
        return mediaStream != null && !mediaStream.audioTracks.isEmpty();
    }

    public boolean hasVideo() {
        return mediaStream != null && !mediaStream.videoTracks.isEmpty();
    }

    public void disableAudio() {
        if (hasAudio()) {
            mediaStream.audioTracks.get(0).setEnabled(false);
        }
    }

    public void disableVideo() {
        if (hasVideo()) {
            mediaStream.videoTracks.get(0).setEnabled(false);
        }
    }

    public void attach(SurfaceViewRenderer renderer) {
        if (hasVideo()) {
            mediaStream.videoTracks.get(0).addSink(renderer);
        }
    }

    public void detach(SurfaceViewRenderer renderer) {
        if (hasVideo()) {
            mediaStream.videoTracks.get(0).removeSink(renderer);
        }
    }
}
