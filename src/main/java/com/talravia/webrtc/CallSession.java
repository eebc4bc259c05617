package com.talravia.webrtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.call2.CallManager;
import app.call2.MqttCallManager;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import com.talravia.jtchat.base.util.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

import media.egl.EglProvider;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One call of the call engine. The caller creates the room and, once in it, invites the callee;
 * the callee rings back and, when accepted, joins the room and sends an offer to each member. The
 * signalling goes out through the call manager's events and comes back over MQTT into the
 * on* methods, on the main thread. Local hang-ups are logged here; remote ones by CallManager.
 */
public class CallSession {

    /** The call screen's view of the session. */
    public interface CallSessionCallback {
        void didChangeState(EnumType.CallState state);

        void didRingBack();

        void didReceiveRemoteVideo(SurfaceViewRenderer renderer);

        void didChangeMode(boolean audioOnly);

        void didCallEndWithReason(String reason);
    }

    /** An outgoing call that is not answered within this time is cancelled. */
    public static final long RING_TIMEOUT_MS = 60 * 1000L;

    public final SkyEngineKit kit;
    public final Context context;
    public final String mRoomId;
    public final String mTargetId;
    public final boolean mIsComing;
    public boolean mIsAudioOnly;
    public EnumType.CallState state = EnumType.CallState.Idle;
    public long startTime;
    public CallSessionCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, Peer> peers = new LinkedHashMap<>();

    public MediaStream localStream;
    public AudioTrack localAudioTrack;
    public VideoTrack localVideoTrack;
    public VideoSource videoSource;
    public CameraVideoCapturer capturer;
    public SurfaceTextureHelper textureHelper;
    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;

    public final Runnable ringTimeout = () -> {
        if (state == EnumType.CallState.Outgoing) {
            sendCancel();
            hangup();
        }
    };

    public CallSession(SkyEngineKit kit, Context context, String roomId, String targetId, boolean audioOnly, boolean isComing) {
        this.kit = kit;
        this.context = context.getApplicationContext();
        this.mRoomId = roomId;
        this.mTargetId = targetId;
        this.mIsAudioOnly = audioOnly;
        this.mIsComing = isComing;
    }

    public static MqttCallManager signal() {
        return CallManager.InstanceHolder.instance.sessionCallback;
    }

    public static String myId() {
        return String.valueOf(UserSession.getCurrentUser().getId());
    }

    public boolean isAudioOnly() {
        return mIsAudioOnly;
    }

    public EnumType.CallState getState() {
        return state;
    }

    /** When the call got connected, on the elapsedRealtime clock; 0 before. */
    public long getStartTime() {
        return startTime;
    }

    public void setState(EnumType.CallState state) {
        this.state = state;
        if (callback != null) {
            callback.didChangeState(state);
        }
    }

    // ---- caller ----

    public void createHome() {
        setState(EnumType.CallState.Outgoing);
        createLocalMedia();
        signal().sendCreateRoom(mRoomId, 2, myId());
        handler.postDelayed(ringTimeout, RING_TIMEOUT_MS);
    }

    /**
     * The server's answer to creating or joining the room, with the members already in it. The
     * caller now invites the callee; the callee offers a connection to each member.
     */
    public void onJoinHome(String userId, String connections) {
        if (!mIsComing) {
            if (state == EnumType.CallState.Outgoing) {
                signal().sendInvite(mRoomId, myId(), mTargetId, mIsAudioOnly);
            }
            return;
        }
        for (String id : connections.split(",")) {
            if (!id.isEmpty() && !id.equals(userId)) {
                peer(id).createOffer();
            }
        }
    }

    public void onRingBack(String userId) {
        if (callback != null && userId.equals(mTargetId)) {
            callback.didRingBack();
        }
    }

    public void newPeer(String userId) {
        peer(userId);
    }

    // ---- callee ----

    public void ringBack() {
        setState(EnumType.CallState.Incoming);
        signal().sendRing(myId(), mTargetId);
    }

    /** The user accepted: join the room, which answers with its members to connect to. */
    public void joinHome() {
        if (state != EnumType.CallState.Incoming) {
            return;
        }
        setState(EnumType.CallState.Connecting);
        createLocalMedia();
        signal().joinRoom(mRoomId, myId());
    }

    // ---- connection set-up ----

    public void onReceiveOffer(String userId, String description) {
        Peer peer = peer(userId);
        peer.setRemote(SessionDescription.Type.OFFER, description);
        peer.createAnswer();
    }

    public void onReceiverAnswer(String userId, String description) {
        Peer peer = peers.get(userId);
        if (peer != null) {
            peer.setRemote(SessionDescription.Type.ANSWER, description);
        }
    }

    public void onRemoteIceCandidate(String userId, String id, int label, String candidate) {
        Peer peer = peers.get(userId);
        if (peer != null) {
            peer.pc.addIceCandidate(new IceCandidate(id, label, candidate));
        }
    }

    // ---- the peer's events ----

    public void onRefuse(String userId, EnumType.RefuseType type) {
        if (userId.equals(mTargetId)) {
            end(type == EnumType.RefuseType.Busy ? "对方忙线中" : "对方已拒绝");
        }
    }

    public void onCancel(String userId) {
        end("对方已取消");
    }

    public void onLeave(String userId) {
        end("对方已挂断");
    }

    public void onDisConnect(String userId) {
        if (userId.equals(mTargetId)) {
            end("对方已断开");
        }
    }

    public void onNoFriend() {
        end("已不是好友");
    }

    public void NetworkError() {
        end("网络连接失败");
    }

    /** The peer went audio only: stop sending video. */
    public void onTransAudio(String userId) {
        mIsAudioOnly = true;
        setVideoEnabled(false);
        if (callback != null) {
            callback.didChangeMode(true);
        }
    }

    // ---- the user's actions ----

    public void sendRefuse() {
        signal().sendReject(mTargetId, myId(), EnumType.RefuseType.Hangup.ordinal(), mIsAudioOnly);
    }

    public void sendBusy() {
        signal().sendReject(mTargetId, myId(), EnumType.RefuseType.Busy.ordinal(), mIsAudioOnly);
    }

    public void sendCancel() {
        signal().sendCancel(mRoomId, myId(), mTargetId);
    }

    /**
     * Ends the call on this side and logs it: a call still ringing out as cancelled, one ringing in
     * as refused, one set up or going on with its duration after telling the peer.
     */
    public void hangup() {
        switch (state) {
            case Idle:
                return;
            case Outgoing:
                CallManager.saveCallMessage(mIsAudioOnly, mTargetId, "已取消", true, false);
                break;
            case Incoming:
                CallManager.saveCallMessage(mIsAudioOnly, mTargetId, "已拒绝", false, false);
                break;
            default:
                signal().sendLeave(myId(), mRoomId, mTargetId);
                long duration = startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
                CallManager.saveCallMessage(mIsAudioOnly, mTargetId, "通话时长 " + DateUtils.formatDuration((int) duration), !mIsComing, false);
                break;
        }
        ChatHelper.getInstance().getChatService().release();
        end(null);
    }

    public void setAudioEnabled(boolean enabled) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enabled);
        }
    }

    public void setVideoEnabled(boolean enabled) {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enabled);
        }
    }

    public void setSpeakerOn(boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }

    public void switchCamera() {
        if (capturer != null) {
            capturer.switchCamera(null);
        }
    }

    // ---- media ----

    /** The microphone track and, for a video call on a device with a camera, the camera track. */
    public void createLocalMedia() {
        if (localStream != null) {
            return;
        }
        PeerConnectionFactory factory = kit.factory(context);
        localStream = factory.createLocalMediaStream("ARDAMS");
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        localStream.addTrack(localAudioTrack);
        if (mIsAudioOnly) {
            return;
        }
        Camera1Enumerator enumerator = new Camera1Enumerator(true);
        String camera = null;
        for (String name : enumerator.getDeviceNames()) {
            if (camera == null || enumerator.isFrontFacing(name)) {
                camera = name;
            }
        }
        if (camera == null) {
            return;
        }
        capturer = enumerator.createCapturer(camera, null);
        videoSource = factory.createVideoSource(false);
        textureHelper = SurfaceTextureHelper.create("CaptureThread", EglProvider.getEglBase().getEglBaseContext());
        capturer.initialize(textureHelper,
                context, videoSource.getCapturerObserver());
        capturer.startCapture(640, 480, 15);
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localStream.addTrack(localVideoTrack);
        localRenderer = renderer();
        localRenderer.setMirror(true);
        localVideoTrack.addSink(localRenderer);
    }

    public SurfaceViewRenderer renderer() {
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(context);
        renderer.init(EglProvider.getEglBase().getEglBaseContext(), null);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        return renderer;
    }

    public Peer peer(String userId) {
        Peer peer = peers.get(userId);
        if (peer == null) {
            peer = new Peer(userId);
            peers.put(userId, peer);
        }
        return peer;
    }

    public void connected() {
        if (state == EnumType.CallState.Connected || state == EnumType.CallState.Idle) {
            return;
        }
        handler.removeCallbacks(ringTimeout);
        startTime = SystemClock.elapsedRealtime();
        setState(EnumType.CallState.Connected);
    }

    /** Releases the media and connections and tells the screen why the call ended (null: here). */
    public void end(String reason) {
        if (state == EnumType.CallState.Idle) {
            return;
        }
        handler.removeCallbacks(ringTimeout);
        for (Peer peer : peers.values()) {
            peer.pc.dispose();
        }
        peers.clear();
        if (capturer != null) {
            capturer.stopCapture();
            capturer.dispose();
            capturer = null;
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
        setState(EnumType.CallState.Idle);
        if (callback != null) {
            callback.didCallEndWithReason(reason);
        }
    }

    /** The connection to one other member of the room. */
    public class Peer implements PeerConnection.Observer {
        public final String userId;
        public final PeerConnection pc;

        public Peer(String userId) {
            this.userId = userId;
            pc = kit.factory(context).createPeerConnection(new PeerConnection.RTCConfiguration(kit.config.iceServers), this);
            if (localStream != null) {
                pc.addStream(localStream);
            }
        }

        public void createOffer() {
            pc.createOffer(new SdpAdapter() {
                @Override
                public void onCreateSuccess(SessionDescription sdp) {
                    pc.setLocalDescription(new SdpAdapter(), sdp);
                    signal().sendOffer(myId(), userId, sdp.description);
                }
            }, new MediaConstraints());
        }

        public void createAnswer() {
            pc.createAnswer(new SdpAdapter() {
                @Override
                public void onCreateSuccess(SessionDescription sdp) {
                    pc.setLocalDescription(new SdpAdapter(), sdp);
                    signal().sendAnswer(myId(), userId, sdp.description);
                }
            }, new MediaConstraints());
        }

        public void setRemote(SessionDescription.Type type, String description) {
            pc.setRemoteDescription(new SdpAdapter(), new SessionDescription(type, description));
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            signal().sendIceCandidate(userId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                handler.post(CallSession.this::connected);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            handler.post(() -> {
                if (mIsAudioOnly || stream.videoTracks.isEmpty() || state == EnumType.CallState.Idle) {
                    return;
                }
                remoteRenderer = renderer();
                stream.videoTracks.get(0).addSink(remoteRenderer);
                if (callback != null) {
                    callback.didReceiveRemoteVideo(remoteRenderer);
                }
            });
        }
    }

    /** SdpObserver whose results are ignored unless overridden. */
    public static class SdpAdapter implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            System.out.println("sdp create failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            System.out.println("sdp set failed: " + error);
        }
    }
}
