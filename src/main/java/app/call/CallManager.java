/*
 * Runs one-to-one calls over a signaling client. The constructor sets up the shared WebRTC
 * context, the two renderers, the ICE servers and TLS, and requestToken then fetches a token over
 * HTTP and connects. Incoming signaling messages are routed to the listener, which is cast to
 * P2PManager. An accept, or the peer's stream appearing, publishes the local camera and microphone
 * stream, and the peer's stream is subscribed. Publishing, subscribing and clearState run on one
 * single-thread executor, so they take effect in the order they were queued. Teardown has two
 * halves: release handles local media and the timeout timer, and clearState handles the room, the
 * remote stream and the peer.
 */
package app.call;

import android.app.Application;

import common.util.ApiClient;

import app.rtc.base.AudioCodec;
import app.rtc.base.AudioCodecParams;
import app.rtc.base.AudioConstraints;
import app.rtc.base.AudioEncodingParams;
import app.rtc.base.ConnectionStatus;
import app.rtc.base.ContextInitializer;
import app.rtc.base.H264Profile;
import app.rtc.base.LocalStream;
import app.rtc.base.PeerConnectionFactoryProxy;
import app.rtc.base.RemoteStream;
import app.rtc.base.TrackEvent;
import app.rtc.base.VideoCodec;
import app.rtc.base.VideoCodecParams;
import app.rtc.base.VideoEncodingParams;
import app.call.p2p.CallStatus;
import app.ui.chat.call.DismissCallTask;
import app.call.p2p.P2PManager;
import app.chat.helper.ChatHelper;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import media.egl.EglProvider;

public class CallManager implements SignalingClient.ClientObserver, RemoteStream.StreamObserver, User2.UserListener, Room.RoomListener {

    public static interface CallListener {
    }

    public SignalingClient signaling = null;
    public CallListener listener = null;

    public LocalCameraCapturer capturer = null;
    public LocalStream localStream = null;
    /**
     * The peer's stream; onRemoteStream subscribes only while this is null, and clearState
     * detaches and resets it.
     */
    public P2PRemoteStream remoteStream = null;

    /**
     * One worker thread, so tasks queued by acceptCall, sendStream, clearState and the
     * chat-accepted handler run one at a time, in the order they were queued.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Room room = null;
    public CallSession mediaSession = null;

    /**
     * The call partner; onRemoteStream subscribes only to streams whose origin equals its id, and
     * clearState resets it.
     */
    public User2 peer = null;
    /**
     * timer is cancelled by clearState; timeoutTimer is cancelled by release and by User2.cleanup.
     */
    public Timer timer = null;
    public Timer timeoutTimer = null;
    public int timeoutMillis = 5000;

    public boolean connected = false;
    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    /**
     * When true, no camera is opened, neither view is attached or detached, and video is left out
     * of the subscription.
     */
    public boolean localHidden = false;
    public boolean speakerEnabled = true;
    public boolean frontCamera = true;
    /**
     * Set when updateSendState(false) arrives before a room exists, and cleared by
     * updateSendState(true) once a media session exists.
     */
    public boolean sendPending = false;
    public SurfaceViewRenderer remoteView;
    public SurfaceViewRenderer localView;
    public EglBase eglBase;
    public EglBase.Context localEglContext;
    public EglBase.Context remoteEglContext;
    /**
     * Capture and encode settings, filled at the end of the constructor (352x288 at 15 fps,
     * bitrate 128) and read by the capturer, the publish and the subscribe setup.
     */
    public int videoWidth;
    public int videoHeight;
    public int videoFps;
    public int bitrate;

    /**
     * ContextInitializer.initialized must be false on entry; this constructor sets it to true
     * after storing the EGL contexts, so the checks on it fail for any later manager in the same
     * process.
     */
    public CallManager(Application context, CallListener listener) {
        this.listener = listener;
        localView = null;
        remoteView = null;
        // Both contexts come from the one shared EGL base, so the two renderers draw with the same
        // GL context.
        eglBase = EglProvider.getEglBase();
        this.localEglContext = eglBase.getEglBaseContext();
        this.remoteEglContext = eglBase.getEglBaseContext();

        // These locals hold the defaults and are copied into the fields only at the end of the
        // constructor.
        int videoWidth = 352;
        int videoHeight = 288;
        int videoFps = 15;
        int bitrate = 128;

        if (ContextInitializer.instance == null) {
            ContextInitializer.instance = new ContextInitializer();
        }
        ContextInitializer.instance.setApplicationContext(context);
        ContextInitializer.NetworkType mode = ContextInitializer.NetworkType.LOOPBACK;
        // loopback networks are added to the ignore mask before initialization
        ApiClient.check(!ContextInitializer.initialized);
        ApiClient.checkNotNull(mode);
        // The OR keeps any bits already in the ignore mask.
        PeerConnectionFactoryProxy.networkIgnoreMask = mode.mask | PeerConnectionFactoryProxy.networkIgnoreMask;
        ApiClient.check(!ContextInitializer.initialized);
        ContextInitializer.localEglContext = this.localEglContext;
        ContextInitializer.remoteEglContext = this.remoteEglContext;
        ApiClient.check(!ContextInitializer.initialized);
        ContextInitializer.initialized = true;

        PeerConnectionFactoryProxy.initialize();

        // localView and remoteView were set to null above, so both renderers are always created
        // here.
        if(localView == null) {
            localView = new SurfaceViewRenderer(context);
            localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            localView.setEnableHardwareScaler(true);
            localView.setZOrderMediaOverlay(true);  ///主界面视频采集显示放前面
            // The self view is mirrored; the remote view is not.
            localView.setMirror(true);
            localView.init(this.localEglContext, null);
        }

        if(remoteView == null) {
            remoteView = new SurfaceViewRenderer(context);
            remoteView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteView.setEnableHardwareScaler(true);
            remoteView.init(this.remoteEglContext, null);
        }

        // One STUN server and one TURN server with credentials, each host passed through
        // ApiClient.withHost.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        iceServers.add(new PeerConnection.IceServer(ApiClient.withHost("stun:203.0.113.10")));

        iceServers.add(new PeerConnection.IceServer(ApiClient.withHost("turn:203.0.113.10:3478"),"user","TURN_PASSWORD_PLACEHOLDER"));

        // Uses the default hostname check and a TLS context built with default key and trust
        // managers; both are stored on ApiClient and copied into the signaling configuration. If
        // TLS setup throws, the error is only printed and the previous ApiClient.sslContext is
        // passed on.
        ApiClient.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        //ssl校验
        try {
            ApiClient.sslContext = SSLContext.getInstance("TLS");
            ApiClient.sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HostnameVerifier hostnameVerifier = ApiClient.hostnameVerifier;
        SSLContext sslContext = ApiClient.sslContext;
        ClientConfiguration configuration = new ClientConfiguration(new PeerConnection.RTCConfiguration(iceServers), null);
        configuration.sslContext = sslContext;
        configuration.hostnameVerifier = hostnameVerifier;
        // Registering this manager routes onMessage, onRemoteStream and the other observer calls
        // here.
        signaling = new SignalingClient(configuration);
        signaling.addObserver(this);

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.bitrate = bitrate;
    }

    /**
     * Static helpers let other classes read and set the manager's fields; setRoom and setPeer
     * return the value they store.
     */
    public static void notifySendState(CallManager manager, boolean isSend) {
        manager.updateSendState(isSend);
    }

    public static P2PRemoteStream getRemoteStream(CallManager manager) {
        return manager.remoteStream;
    }

    public static SurfaceViewRenderer getRemoteView(CallManager manager) {
        return manager.remoteView;
    }

    public static boolean isConnected(CallManager manager) {
        return manager.connected;
    }

    public static int getTimeoutMillis(CallManager manager) {
        return manager.timeoutMillis;
    }

    public static Room getRoom(CallManager manager) {
        return manager.room;
    }

    public static Room setRoom(CallManager manager, Room room) {
        manager.room = room;
        return room;
    }

    public static User2 setPeer(CallManager manager, User2 peer) {
        manager.peer = peer;
        return peer;
    }

    /**
     * Needs a capturer, which exists only after sendStream or the chat-accepted handler has set up
     * local media with the preview shown.
     */
    public void switchCamera() {
        capturer.toggleCamera();
    }

    /**
     * Runs on the calling thread; Room.closeAll queues it on the executor instead.
     */
    public void release() {
        if(localStream != null) {
            // The preview is attached only when it is not hidden, so the detach uses the same
            // condition.
            if(localHidden == false && localView != null) {
                localStream.detach(localView);
                localView.clearImage();
            }
            LocalStream stream = this.localStream;
            // The media stream is disposed and nulled, and localStream is cleared, so a second
            // release skips this block.
            ApiClient.checkNotNull(stream.mediaStream);
            stream.disableAudio();
            stream.disableVideo();
            stream.mediaStream.dispose();
            stream.mediaStream = null;
            this.localStream = null;
        }

        Camera1Capturer capturer = this.capturer;
        if(capturer != null) {
            capturer.stopCapture();
            this.capturer.dispose();
            if (this.capturer.textureHelper != null) {
                this.capturer.textureHelper.dispose();
            }
            // Clearing the field makes the next sendStream build a fresh capturer.
            this.capturer = null;
        }

        if(room != null) {
            List<Room.RoomListener> listeners = room.listeners;
            if(listeners != null) {
                // Leaving the room's listener list keeps a later closeAll from queuing release for
                // this manager again.
                listeners.remove(this);
            }
            room = null;
        }

        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if(mediaSession != null) {
            mediaSession.stop();
            mediaSession = null;
        }
    }

    /**
     * Blocks on network I/O. It POSTs {role: presenter, username, room: ""} as JSON to baseUrl +
     * "/createToken/", reads the body on HTTP 200 and connects signaling with that body. On
     * another status or an I/O error the builder stays empty, and connect is still called with the
     * empty result.
     */
    public void requestToken(final String userName, final String baseUrl) {
        JSONObject object = new JSONObject();
        try {
            object.put("role", "presenter");
            object.put("username", userName);
            object.put("room", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppUtils.concat(baseUrl, "/createToken/");
        String body = object.toString();
        AppUtils.buildFiveStrings("request() called with: uri = [", url, "], method = [", "POST", "], body = [").append(body)
                .append("], isSecure = [").append(false).append("]").toString();
        StringBuilder builder = new StringBuilder("");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
            stream.write(body.getBytes("UTF-8"));
            stream.flush();
            stream.close();
            if(connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while((line = reader.readLine()) != null) {
                    // Lines are appended without their line breaks, so a body of several lines
                    // becomes one string.
                    builder.append(new String(line.getBytes(), "UTF-8"));
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected whether the request succeeded or threw.
            if(connection != null) {
                connection.disconnect();
            }
        }
        AppUtils.newBuilderFrom("request() ").append(builder.toString()).toString();

        String httpResult = builder.toString();
        signaling.connect(httpResult, new ConnectCallback(this,userName));
    }

    /**
     * With no local stream this does nothing, not even update the flag. Enabling re-enables only
     * the first audio track, if there is one; disabling goes through localStream.disableAudio.
     */
    public void setAudioEnabled(boolean enabled) {
        if(localStream != null) {
            if(enabled) {
                audioEnabled = true;
                if(localStream.hasAudio()) {
                    localStream.mediaStream.audioTracks.get(0).setEnabled(true);
                }
            } else {
                audioEnabled = false;
                localStream.disableAudio();
            }
        }
    }

    /**
     * Same rules as setAudioEnabled, applied to the first video track.
     */
    public void setVideoEnabled(boolean enabled) {
        if(localStream != null){
            if(enabled){
                videoEnabled = true;
                if(localStream.hasVideo()){
                    localStream.mediaStream.videoTracks.get(0).setEnabled(true);
                }
            } else {
                videoEnabled = false;
                localStream.disableVideo();
            }
        }
    }

    /**
     * Sends "chat-denied" to the user's signaling id. If the user is not found or has an empty id,
     * the listener is told they are offline instead.
     */
    public void rejectCall(final String userName) {
        User2 peer = signaling.findUser(userName, true);
        if(peer != null && !peer.id.isEmpty()) {
            signaling.send(peer.id, "chat-denied", new DenyCallback(this));
        }
        else {
            if(listener != null) {
                ((P2PManager)listener).onOffline2(userName);
            }
        }
    }

    /**
     * Same as rejectCall, but sends "chat-busy".
     */
    public void reportBusy(final String userName) {
        User2 peer = signaling.findUser(userName, true);
        if(peer != null && !peer.id.isEmpty()) {
            signaling.send(peer.id, "chat-busy", new BusyCallback(this));
        }
        else {
            if(listener != null) {
                ((P2PManager)listener).onOffline2(userName);
            }
        }
    }

    /**
     * signaling is checked on the calling thread, while the lookup and the "chat-accepted" send
     * run on the executor, after any work already queued. AcceptCallback receives the peer and the
     * audioCall flag.
     */
    public void acceptCall(final String userName, final boolean audioCall) {
        String message1 = "Accept()1 called with: peername = [" + userName + "], audioCall = [" + audioCall + "]";

        ApiClient.checkNotNull(signaling);
        String message2 = "Accept()2 called with: peername = [" + userName + "], audioCall = [" + audioCall + "]";
        executor.execute( () -> {
            User2 peer = signaling.findUser(userName, true);
            String message3 = "Accept()3 called with: peername = [" + userName + "], audioCall = [" + audioCall + "]" + peer;
            if(peer != null && !peer.id.isEmpty()) {
                AppUtils.newBuilderFrom("Accept() called ").append(peer.toString()).append(" with: peername = [").append(userName)
                        .append("], audioCall = [").append(audioCall).append("]").toString();

                signaling.send(peer.id, "chat-accepted", new AcceptCallback(this, peer, audioCall));
            }
            else {
                if(listener != null) {
                    ((P2PManager)listener).onOffline2(userName);
                }
            }
        });
    }

    /**
     * Queued on the executor, so the fields clear only after earlier tasks finish. The room is
     * unpublished unless closeAll has already ended it. Clearing peer makes onRemoteStream ignore
     * streams until a new peer is set.
     */
    public void clearState() {
        this.executor.execute( () -> {
            if(room != null) {
                if(!room.ended) {
                    room.signaling.unpublish(room.id, room);
                }
                room = null;
            }

            if(remoteStream != null) {
                // The remote view is detached only when the preview is not hidden, as release does
                // for the local view.
                if(localHidden == false && remoteView != null) {
                    remoteStream.detach(remoteView);
                    remoteView.clearImage();
                }
                if(remoteStream.observers != null) {
                    remoteStream.observers.remove(this);
                }
                remoteStream = null;
            }

            if(timer != null) {
                timer.cancel();
                timer = null;
            }

            peer = null;
        });
    }

    /**
     * Clears the call and tells the listener that the partner hung up, as when the partner's
     * stream ends or a stream of the call cannot be published or subscribed.
     */
    public void endCall() {
        // The partner name is read before clearState is queued. The listener is told at once,
        // while the clearing waits its turn on the executor.
        String partner = peer != null ? peer.userId : "";
        clearState();
        if (listener != null) {
            ((P2PManager) listener).onHangup2(partner);
        }
    }

    @Override
    public void onStatus(ConnectionStatus status) {

    }

    @Override
    public void onRemoteStream(P2PRemoteStream remoteStream2) {
        AppUtils.newBuilderFrom("onStreamAdded() called with: remoteStream = [").append(remoteStream2.id).append("]").toString();

        if(remoteStream2 instanceof EndedRemoteStream) {
            return;
        }

        if(this.peer != null) {
            // subscribe to the stream published by the current peer
            if(this.remoteStream == null && this.peer.id != null && this.peer.id.equals(remoteStream2.origin)) {
                // The subscription asks for iLBC audio and H.264 video at the manager's frame
                // rate. The key frame interval is twice that rate: at 15 fps it is 30.
                List<AudioCodecParams> audioCodecs = new ArrayList<>();
                AudioCodecParams ilbccodec = new AudioCodecParams(AudioCodec.ILBC);
                ApiClient.checkNotNull(ilbccodec);
                audioCodecs.add(ilbccodec);
                SubscribeOptions.AudioSubscription audioParam = new SubscribeOptions.AudioSubscription(audioCodecs, null);

                List<VideoCodecParams> videoCodecs = new ArrayList<>();
                VideoCodecParams avccodec = new VideoCodecParams(VideoCodec.H264);

                ApiClient.checkNotNull(avccodec);
                videoCodecs.add(avccodec);
                int videoFps = this.videoFps;
                SubscribeOptions.VideoSubscription videoParam = new SubscribeOptions.VideoSubscription(videoCodecs, null);
                videoParam.width = 0;
                videoParam.height = 0;
                videoParam.frameRate = videoFps;
                videoParam.keyFrameInterval = videoFps * 2;
                videoParam.bitrateMultiplier = 0;
                videoParam.rid = null;

                // With the preview hidden the video part is null, so only audio is requested.
                boolean sendVideo = !(this.localHidden);
                ApiClient.check(true);
                ApiClient.check(true);
                SubscribeOptions config = new SubscribeOptions(audioParam, sendVideo? videoParam : null, null);
                this.executor.execute( () -> {
                    this.signaling.subscribe(remoteStream2, config, new SubscribeCallback(this,remoteStream2));
                });
            }

            // A second stream that arrives before a room is set queues another sendStream, which
            // reuses the capturer and local stream already made.
            if(this.room == null) {
                this.sendStream();
            }
        }
    }

    /**
     * Builds the camera capturer if the preview is shown and none exists, and wraps it with
     * default audio constraints in a LocalStream. It then attaches the preview and publishes with
     * Opus at 64 and H.264 baseline at the manager's bitrate, passing TrackListener as the
     * callback.
     */
    private void sendStream() {
        this.executor.execute( () -> {
            AppUtils.newBuilderFrom("SendStream() called").append(this.localHidden).toString();
            if(this.localHidden == false && capturer == null) {
                int videoWidth = this.videoWidth;
                int videoHeight = this.videoHeight;
                int videoFps = this.videoFps;
                CameraEnumerator enumerator = new Camera1Enumerator(true);
                String deviceName = null;
                // The first front-facing camera wins; the loop stops there.
                for(String name : enumerator.getDeviceNames()) {
                    if(enumerator.isFrontFacing(name)) {
                        deviceName = name;
                        break;
                    }
                    enumerator.isBackFacing(name);
                }
                if(deviceName == null) { // no front camera: fall back to the first one
                    deviceName = enumerator.getDeviceNames()[0];
                }

                LocalCameraCapturer capturer2 = new LocalCameraCapturer(deviceName, true);
                capturer2.width = videoWidth;
                capturer2.height = videoHeight;
                capturer2.fps = videoFps;

                capturer = capturer2;
            }

            if(localStream == null) {
                // With the preview hidden no capturer is built above, so the stream gets the field
                // as it stands, which may be null.
                localStream = new LocalStream(capturer, new AudioConstraints());
            }

            if(localHidden == false && localView != null) {
                if(this.localStream != null) {
                    localStream.attach(localView);
                }
            }

            if(localStream != null) {
                AudioCodecParams opuscodec = new AudioCodecParams(AudioCodec.OPUS);
                VideoCodecParams avccodec = new VideoCodecParams(VideoCodec.H264, H264Profile.BASELINE);
                List<AudioEncodingParams> audioCodecs = new ArrayList<>();
                List<VideoEncodingParams> videoCodecs = new ArrayList<>();

                VideoEncodingParams e2 = new VideoEncodingParams(avccodec, this.bitrate);
                ApiClient.checkNotNull(e2);
                videoCodecs.add(e2);

                AudioEncodingParams e = new AudioEncodingParams(opuscodec, 64);
                ApiClient.checkNotNull(e);
                audioCodecs.add(e);

                SessionConfig config = new SessionConfig(audioCodecs, videoCodecs);

                this.signaling.publish(localStream, config, new TrackListener(this));
            }
        });
    }

    /**
     * With isSend true and a media session present, the listener is told the stream is ready and
     * sendPending is cleared; with no session nothing happens. With isSend false, the listener is
     * told if a room exists, and otherwise sendPending is set.
     */
    public final void updateSendState(boolean isSend) {
        String message = "onStreamAdded()--------------------------isSend = " + isSend+"   "+mediaSession+"   "+room;

        if(isSend) {
            if(mediaSession != null) {
                if(listener != null) {
                    ((P2PManager)listener).onStreamPrepared2();
                }
                sendPending = false;
            }
        }
        else {
            if(room != null) {
                if(listener != null) {
                    ((P2PManager)listener).onStreamPrepared2();
                }
            }
            else {
                sendPending = true;
            }
        }
    }

    /**
     * True only when a local stream with an audio track exists and audio has not been turned off
     * through setAudioEnabled.
     */
    public boolean isAudioActive() {
        if(localStream != null) {
            return localStream.hasAudio() ? audioEnabled : false;
        }
        return false;
    }

    public boolean isVideoActive() {
        if(localStream != null) {
            return localStream.hasVideo() ? videoEnabled : false;
        }
        return false;
    }

    @Override
    public void onUserOnline(User2 peer) {
        AppUtils.newBuilderFrom("user ").append(peer.userId).append(" online, id: ").append(peer.id).toString();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onTrackEvent(TrackEvent trackEvent) {

    }

    @Override
    public void onTrackRemoved(TrackEvent trackEvent) {

    }

    /**
     * Handles only messages addressed to "me" from a known user with a non-empty user id.
     * Invitations and denials go to the listener, and "chat-accepted" publishes the local stream.
     * "chat-busy" acts only while a call is being placed, "chat-cancel" does nothing further, and
     * other types are ignored.
     */
    @Override
    public void onMessage(String type, String fromUserId, String toUserId) {
        if(!toUserId.equals("me")){
            return;
        }
        User2 retPeer = signaling.findUser(fromUserId, false);
        if(retPeer != null && !retPeer.userId.isEmpty()) {
            switch(type){
                case "chat-invitation": {
                    if( listener != null){
                        String partner = retPeer.userId;
                        ((P2PManager)listener).onInvited2(partner);
                    }
                    return;
                }
                case "audio-invitation": {
                    if( listener != null){
                        String partner = retPeer.userId;
                        ((P2PManager)listener).onAudioInvited2(partner);
                    }
                    return;
                }
                case "chat-accepted": {
                    // An existing peer is kept; the sender becomes the peer only when none is set,
                    // so that onRemoteStream matches the sender's streams.
                    if(peer == null) {
                        peer = retPeer;
                    }

                    // Repeats sendStream's steps, so it also reuses any capturer and local stream
                    // that already exist.
                    this.executor.execute( () -> {
                        AppUtils.newBuilderFrom("SendStream() called").append(this.localHidden).toString();
                        if(this.localHidden == false && capturer == null) {
                            int videoWidth = this.videoWidth;
                            int videoHeight = this.videoHeight;
                            int videoFps = this.videoFps;
                            CameraEnumerator enumerator = new Camera1Enumerator(true);
                            String deviceName = null;
                            for(String name : enumerator.getDeviceNames()) {
                                if(enumerator.isFrontFacing(name)) {
                                    deviceName = name;
                                    break;
                                }
                                enumerator.isBackFacing(name);
                            }
                            if(deviceName == null) { // no front camera: fall back to the first one
                                deviceName = enumerator.getDeviceNames()[0];
                            }

                            LocalCameraCapturer capturer2 = new LocalCameraCapturer(deviceName, true);
                            capturer2.width = videoWidth;
                            capturer2.height = videoHeight;
                            capturer2.fps = videoFps;

                            capturer = capturer2;
                        }

                        if(localStream == null) {
                            localStream = new LocalStream(capturer, new AudioConstraints());
                        }

                        if(localHidden == false && localView != null) {
                            if(this.localStream != null) {
                                localStream.attach(localView);
                            }
                        }

                        if(localStream != null) {
                            AudioCodecParams opuscodec = new AudioCodecParams(AudioCodec.OPUS);
                            VideoCodecParams avccodec = new VideoCodecParams(VideoCodec.H264, H264Profile.BASELINE);
                            List<AudioEncodingParams> audioCodecs = new ArrayList<>();
                            List<VideoEncodingParams> videoCodecs = new ArrayList<>();

                            VideoEncodingParams e2 = new VideoEncodingParams(avccodec, this.bitrate);
                            ApiClient.checkNotNull(e2);
                            videoCodecs.add(e2);

                            AudioEncodingParams e = new AudioEncodingParams(opuscodec, 64);
                            ApiClient.checkNotNull(e);
                            audioCodecs.add(e);

                            SessionConfig config = new SessionConfig(audioCodecs, videoCodecs);

                            signaling.publish(localStream, config, new TrackListener(this));
                        }
                    });

                    return;
                }
                case "chat-denied": {
                    if( listener != null){
                        String partner = retPeer.userId;
                        ((P2PManager)listener).onDenied2(partner);
                    }
                    return;
                }
                case "chat-busy": {
                    if( listener != null){
                        String partner = retPeer.userId;
                        P2PManager manager = (P2PManager)listener;
                        // A busy reply is acted on only while this side is placing a call: it
                        // plays the ringtone, dismisses the call UI and timeout, logs status 6
                        // ("busy") and resets the audio mode.
                        if(manager.callStatus == CallStatus.call) {
                            manager.playRingtone(3);
                            manager.callInfo.setOnCalling(false);
                            ChatHelper.getInstance().getChatService().clearCallState();
                            if(manager.listener != null) {
                                manager.mainHandler.post(new DismissCallTask(manager));
                            }
                            manager.mainHandler.removeCallbacks(manager.timeoutTask);
                            manager.logCall(P2PManager.getStatusMessage(6), false);
                            manager.callStatus = CallStatus.none;
                            manager.scheduleModeReset();
                        }
                    }
                    return;
                }
                case "chat-cancel": {
                    if( listener != null){
                        String partner = retPeer.userId;
                        P2PManager manager = (P2PManager)listener;
                    }
                    return;
                }
            }
        }
    }
}
