/*
 * Process-wide singleton, created once by init, that runs one-to-one calls. It keeps a CallStatus
 * state machine (none, then call or invited, then calling, then back to none), a ConnectStatus for
 * the signaling server, and one reused CallInfo for the current call. Outgoing calls begin in
 * sendCall2 and incoming ones in onInviteForMqtt2. Signaling callbacks then advance or end the
 * call; most ending paths play the end tone, clear the chat service call state, write a call
 * record through logCall and schedule an audio-mode reset. Listener notifications are posted to
 * the main looper, while much of the CallManager work runs on its executor.
 */
package app.call.p2p;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.call.CallSignalManager;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import app.call.CallManager;
import com.talravia.jtchat.base.util.UserSession;

import com.alibaba.fastjson.JSON;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.owt.CallInfo;
import com.talravia.jtchat.owt.P2PCallActivity;

import common.util.ApiClient;

import okhttp3.FormBody;

import org.litepal.LitePal;
import org.webrtc.RTCStatsReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class P2PManager implements P2PEvents, CallManager.CallListener {

    /**
     * Null until init runs; afterwards it is never replaced.
     */
    public static P2PManager instance;
    /**
     * Call-record texts read with a 1-based index through getStatusMessage; the third entry holds
     * a %s that receives the formatted call duration.
     */
    public static String[] statusMessages = {"\u5bf9\u65b9\u5df2\u53d6\u6d88", "\u5bf9\u65b9\u5df2\u62d2\u7edd",
            "\u901a\u8bdd\u5df2\u7ed3\u675f%s", "\u672a\u63a5\u542c", "\u5df2\u62d2\u7edd",
            "\u5bf9\u65b9\u5fd9\u7ebf\u4e2d", "\u5fd9\u7ebf\u672a\u63a5\u542c", "\u5bf9\u65b9\u672a\u5728\u7ebf",
            "\u5df2\u53d6\u6d88"};
    public Application appContext;
    /**
     * A single CallInfo reused for every call; each flow overwrites the fields it needs instead of
     * creating a new object.
     */
    public CallInfo callInfo;
    /**
     * Receives this manager as its listener and owns the local and remote video views and the
     * executor used for signaling work.
     */
    public CallManager signaler;
    /**
     * May be null; the posting methods here check it before posting, but the Runnable tasks call
     * it directly.
     */
    public CallUiListener listener;
    public AudioManager audioManager;
    public KeyguardManager keyguardManager;
    public KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Guards every call entry point; most methods return early unless the state matches the step
     * they handle.
     */
    public CallStatus callStatus = CallStatus.none;
    public ConnectStatus connectStatus = ConnectStatus.none;
    /**
     * Kept as one instance so removeCallbacks can cancel a pending timeout before another is
     * posted.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            P2PManager.this.onCallTimeout();
        }
    };
    public Handler mainHandler;
    /**
     * Created lazily by playRingtone; stopRing releases it and sets it to null.
     */
    public MediaPlayer ringPlayer;

    public P2PManager(Application instance) {
        appContext = instance;
        callInfo = new CallInfo();
        audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
        signaler = new CallManager(instance, this);
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread ht = new HandlerThread("P2PManager");
        ht.start();
        new Handler(ht.getLooper());
        new ArrayList<>();
    }

    public static Application getApplication(P2PManager manager) {
        return manager.appContext;
    }

    /**
     * Later calls with a different Application are ignored once an instance exists.
     */
    public static void init(Application application) {
        if (instance != null) {
            return;
        }
        instance = new P2PManager(application);
    }
    
    /**
     * Returns early while connected or connecting, so repeated calls do not queue a second token
     * request. Otherwise it stores the caller's own id, publishes connecting, and runs
     * requestToken on the CallManager executor.
     */
    public void connectServer2(String cid) {
        new StringBuilder().append("connectServer() called with: mineCallId = [").append(cid).append("] ")
                .append(connectStatus)
                .toString();
        if(connectStatus == ConnectStatus.connectSuccess || connectStatus == ConnectStatus.connecting){
            return;
        }
        callInfo.setMineCallID(cid);
        setConnectStatus(ConnectStatus.connecting);
        CallManager callManager = signaler;
        ApiClient.checkNotNull(callManager.signaling);
        callManager.executor.execute(() -> callManager.requestToken(cid, ApiClient.withHost("http://203.0.113.10:3001")));
    }

    @Override
    public void onServerConnected2(Boolean b) {
        new StringBuilder().append("onServerConnected() called with: b = [").append(b).append("]")
                .toString();
        // On failure any call in progress is dropped locally: the ring stops and the state returns
        // to none, but no call record is written.
        setConnectStatus(b ? ConnectStatus.connectSuccess : ConnectStatus.connectFail);
        if(!b){
            callInfo.setOnCalling(false);
            stopRing();
            callStatus = CallStatus.none;
        }
    }
    
    /**
     * The field is updated at once on the caller's thread, while the listener sees the change
     * later on the main thread.
     */
    public final void setConnectStatus(ConnectStatus status) {
        connectStatus = status;
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onConnectState(status);
                }
            });
        }
    }
    
    public void sendCall2(boolean onlyVoice, String target) {
        new StringBuilder().append("sendCall() called with: onlyVoice = [").append(onlyVoice).append("],").append("target = [").append(target).append("]")
                .toString();
        // Only one call at a time: any state other than none makes this a no-op.
        if(callStatus != CallStatus.none){
            return;
        }
        callInfo.setOnCalling(true);
        signaler.localHidden = onlyVoice;
        callInfo.setOnlyVoice(onlyVoice);
        callInfo.setTargetCallId(target);
        callStatus = CallStatus.call;
        playRingtone(1);
        ChatHelper.getInstance().getChatService().updateCallState(onlyVoice, true);
        // Each outgoing call gets a fresh random room id, which the subscribe, invite and later
        // cancel all share.
        callInfo.setRoom(UUID.randomUUID().toString());
        CallSignalManager roomManager = CallSignalManager.Holder.INSTANCE;
        String room = callInfo.getRoom();
        // When CallSignalManager has no connection, neither the subscribe nor the invite goes out,
        // yet the state is already call and the timeout is still armed, so the call ends through
        // onCallTimeout after a minute.
        if (roomManager.connection != null) {
            roomManager.sender.subscribe(room);
        }
        CallSignalManager inviteManager = CallSignalManager.Holder.INSTANCE;
        String inviteRoom = callInfo.getRoom();
        String mineCallID = callInfo.getMineCallID();
        if (inviteManager.connection != null) {
            inviteManager.sender.sendInvite(inviteRoom, mineCallID, target, onlyVoice);
        }
        // Clearing first leaves at most one pending timeout; 60 * 1000 gives 60000 ms.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, 60 * 1000);
    }

    @Override
    public void onStreamPrepared2() {
        new StringBuilder().append("onStreamPrepared() called ").append(callStatus).toString();
        // Ignored unless connected, so the start time is stamped only for an established call.
        // hangup and onHangup2 later subtract it to get the duration.
        if(callStatus != CallStatus.calling){
            return;
        }
        callInfo.setBaseStartTime(SystemClock.elapsedRealtime());
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onCallStart();
                }
            });
        }
    }

    @Override
    public void onAudioInvited2(String from) {
        new StringBuilder().append("onAudioInvited() called with: name = [").append(from).append("]")
                .toString();
    }

    @Override
    public void onInvited2(String from) {
        new StringBuilder().append("onInvited() called with: name = [").append(from).append("]")
                .toString();
    }

    @Override
    public void onInviteForMqtt2(String inviteId, boolean isVoiceOnly, String callRoom) {
        new StringBuilder().append("onInviteForMqtt() called with: inviteId = [").append(inviteId)
                .append("], isVoiceOnly = [").append(isVoiceOnly).append("], room = [").append(callRoom)
                .append("]")
                .append(callInfo.isOnCalling()).append("   ").append(callStatus)
                .toString();
        // Invitations from unknown contacts or non-friends are dropped without writing any record.
        Contact c = LitePal.where("user_id = ?", inviteId).findFirst(Contact.class);
        if (c == null || !c.isIs_friend()) {
            return;
        }
        // While a call is active the new inviter is passed to onRemoteReject. If the inviter
        // differs from the current target, that path only reports busy and keeps the current call
        // running.
        if(callInfo.isOnCalling()){
            onRemoteReject(inviteId);
            return;
        }
        FormBody.Builder params = new FormBody.Builder();
        params.add("eventName", "__checkroom");
        params.add("data", callRoom);
        ApiClient.post("http://chat.example:9013/ChatApi/ChatCall", params.build(), new HttpCallback() {
            @Override
            public void onFailure(HttpError error) {
            }

            @Override
            public void onSuccess(Object result) {
                String s = (String) result;
                try {
                    // 房间有效且当前未处于被呼叫状态时才响铃
                    if (JSON.parseObject(s).getIntValue("code") == 200 && callStatus != CallStatus.invited) {
                        callInfo.setOnCalling(true);
                        callInfo.setRoom(callRoom);
                        callInfo.setTempIsCall(false);
                        callInfo.setAnswer(true);
                        callInfo.setOnlyVoice(isVoiceOnly);
                        signaler.localHidden = (isVoiceOnly);
                        callInfo.setMineAvatar(UserSession.getCurrentUser().getAvatar());
                        // The numeric user id becomes a string with + "".
                        callInfo.setMineCallID(UserSession.getCurrentUser().getId() + "");
                        callInfo.setMineName(UserSession.getCurrentUser().getShowName());
                        callInfo.setTargetCallId(inviteId);
                        callInfo.setTartgetName(c.getFriend_nick());
                        callInfo.setTargetAvatar(c.getUser_avatar());
                        playRingtone(2);
                        callStatus = CallStatus.invited;
                        PowerManager pm = (PowerManager) getApplication(P2PManager.this).getSystemService(Context.POWER_SERVICE);
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; it
                        // is released right after the keyguard is disabled, so it is not held
                        // during the call.
                        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                        wakelock.acquire();
                        setKeyguardDisabled(true);
                        wakelock.release();
                        ChatHelper.getInstance().getChatService().updateCallState(isVoiceOnly, false);
                        // Starts the call activity from the application context.
                        P2PCallActivity.start(getApplication(P2PManager.this));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the room is invalid, an invite is already ringing, or parsing
                // throws. It records the fourth status text with isAnswer true, so the inviter is
                // the sender. A network failure writes nothing.
                insertCallMessage(isVoiceOnly, inviteId, getStatusMessage(4), true, true, UserSession.getServerTime());
            }
        });
    }

    @Override
    public void onRemoteReject(String from) {
        // Doing nothing when no call is active also makes repeated reports harmless.
        if (!callInfo.isOnCalling()) {
            return;
        }
        // A report from someone other than the current target only gets a busy reply; the current
        // call is left untouched.
        if (!from.equals(callInfo.getTargetCallId())) {
            CallManager busyManager = signaler;
            ApiClient.checkNotNull(busyManager.signaling);
            busyManager.executor.execute(() -> busyManager.reportBusy(from));
            return;
        }
        // Ends the call with the target: the record uses the seventh status text and isCallAddNum
        // true. No listener is notified. A pending timeout stays posted but finds the state none
        // and does nothing.
        playRingtone(3);
        callInfo.setOnCalling(false);
        CallManager callManager = signaler;
        ApiClient.checkNotNull(callManager.signaling);
        callManager.executor.execute(() -> callManager.reportBusy(from));
        ChatHelper.getInstance().getChatService().clearCallState();
        logCall(getStatusMessage(7), true);
        callStatus = CallStatus.none;
        scheduleModeReset();
    }

    @Override
    public void onCallTimeout() {
        // Acts only on an unanswered outgoing call. It sends a cancel for the room through
        // CallSignalManager and logs the ninth status text.
        if(callStatus == CallStatus.call){
            playRingtone(3);
            callInfo.setOnCalling(false);
            ChatHelper.getInstance().getChatService().clearCallState();
            CallSignalManager signalManager = CallSignalManager.Holder.INSTANCE;
            String room = callInfo.getRoom();
            String mineCallID = callInfo.getMineCallID();
            String targetCallId = callInfo.getTargetCallId();
            boolean onlyVoice = callInfo.isOnlyVoice();
            if (signalManager.connection != null) {
                signalManager.sender.sendCancel(room, mineCallID, targetCallId, onlyVoice);
            }
            mainHandler.removeCallbacks(timeoutTask);
            logCall(getStatusMessage(9), false);
            callStatus = CallStatus.none;
            scheduleModeReset();
        }
    }

    public void cancelInvite() {
        // Lets the invited side decline. rejectCall runs on the executor, and the keyguard
        // disabled when the invite arrived is re-enabled.
        if(callStatus == CallStatus.invited){
            playRingtone(3);
            callInfo.setOnCalling(false);
            CallManager callManager = signaler;
            String targetCallId = callInfo.getTargetCallId();
            ApiClient.checkNotNull(callManager.signaling);
            callManager.executor.execute(() -> callManager.rejectCall(targetCallId));
            ChatHelper.getInstance().getChatService().clearCallState();
            logCall(getStatusMessage(5), false);
            setKeyguardDisabled(false);
            callStatus = CallStatus.none;
            scheduleModeReset();
        }
    }

    @Override
    public void onCalling2() {
        new StringBuilder().append("onCalling() called ").append(callStatus).toString();
        // Repeated connect callbacks are ignored. From any other state this stops the ring,
        // cancels the timeout and marks the call active on both sides.
        if(callStatus == CallStatus.calling){
            return;
        }
        callStatus = CallStatus.calling;
        stopRing();
        mainHandler.removeCallbacks(timeoutTask);
        ChatHelper.getInstance().getChatService().updateCallState(callInfo.isOnlyVoice(), true);
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onCallConnected();
                }
            });
        }
    }

    @Override
    public void onDenied2(String to) {
        new StringBuilder().append("onDenied() called with: name = [").append(to).append("]")
                .toString();
        // Only an outgoing call still ringing can be denied; the record uses the second status
        // text.
        if(callStatus != CallStatus.call){
            return;
        }
        playRingtone(3);
        callInfo.setOnCalling(false);
        ChatHelper.getInstance().getChatService().clearCallState();
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onDenied();
                }
            });
        }
        mainHandler.removeCallbacks(timeoutTask);
        logCall(getStatusMessage(2), false);
        callStatus = CallStatus.none;
        scheduleModeReset();
    }

    @Override
    public void hangup() {
        new StringBuilder().append("sendHangup() called ").append(callStatus).toString();
        // Local hangup, valid only while connected. The duration is baseEndTime − baseStartTime in
        // elapsedRealtime milliseconds; a start at 10000 and an end at 75000 give 65000, which
        // formatDuration turns into the text placed in the third status message.
        if(callStatus != CallStatus.calling){
            return;
        }
        callInfo.setOnCalling(false);
        callInfo.setBaseEndTime(SystemClock.elapsedRealtime());
        playRingtone(3);
        // Unlike the remote hangup in onHangup2, the local side also clears CallManager state.
        signaler.clearState();
        ChatHelper.getInstance().getChatService().clearCallState();
        ChatHelper.getInstance().screenLocked = true;
        logCall(String.format(getStatusMessage(3), DateUtils.formatDuration((int) (callInfo.getBaseEndTime() - callInfo.getBaseStartTime()))), false);
        setKeyguardDisabled(false);
        callStatus = CallStatus.none;
        scheduleModeReset();
    }

    /**
     * Afterwards ringPlayer is null whether or not stop threw, so the next playRingtone builds a
     * new player.
     */
    public final void stopRing() {
        MediaPlayer player = ringPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
                ringPlayer = null;
                ringPlayer = new MediaPlayer();
                ringPlayer.stop();
            }
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * The mode is checked and reset on the main thread 500 ms after a call ends, and only when it
     * is no longer MODE_NORMAL.
     */
    public final void scheduleModeReset() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }, 500);
    }

    /**
     * Remote hangup. It follows the same steps as hangup, but also notifies the listener and
     * leaves CallManager state as it is.
     */
    @Override
    public void onHangup2(String from) {
        new StringBuilder().append("onHangup() called with: name = [").append(from).append("] ")
                .append(callStatus).toString();
        if(callStatus != CallStatus.calling){
            return;
        }
        playRingtone(3);
        callInfo.setOnCalling(false);
        callInfo.setBaseEndTime(SystemClock.elapsedRealtime());
        ChatHelper.getInstance().getChatService().clearCallState();
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onHangup();
                }
            });
        }
        ChatHelper.getInstance().screenLocked = true;
        setKeyguardDisabled(false);
        logCall(String.format(getStatusMessage(3), DateUtils.formatDuration((int) (callInfo.getBaseEndTime() - callInfo.getBaseStartTime()))), false);
        callStatus = CallStatus.none;
        scheduleModeReset();
    }

    @Override
    public void onDisconnect() {
        setConnectStatus(ConnectStatus.disconnect);
        callInfo.setOnCalling(false);
        stopRing();
        ChatHelper.getInstance().getChatService().clearCallState();
        callStatus = CallStatus.none;
    }

    @Override
    public void onOffline2(String to) {
        new StringBuilder().append("onOffline() called with: name = [").append(to).append("]")
                .toString();
        // Applies only when the current target goes offline, in any call state. It logs the eighth
        // status text.
        if(!callInfo.targetCallId.equals(to)){
            return;
        }
        stopRing();
        callInfo.setOnCalling(false);
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    P2PManager.this.listener.onOffline();
                }
            });
        }
        logCall(getStatusMessage(8), false);
        callStatus = CallStatus.none;
        scheduleModeReset();
    }

    @Override
    public void accept() {
        new StringBuilder().append("sendAccept() called ").append(callStatus).toString();
        // Allowed only while an invite is ringing. acceptCall runs directly on this thread, not on
        // the executor. The state stays invited until onCalling2 moves it to calling.
        if(callStatus != CallStatus.invited){
            return;
        }
        ChatHelper.getInstance().getChatService().updateCallState(callInfo.isOnlyVoice(), true);
        signaler.localHidden = (callInfo.isOnlyVoice());
        stopRing();
        signaler.acceptCall(callInfo.getTargetCallId(), callInfo.isOnlyVoice());
    }

    @Override
    public void onMediaStats2(RTCStatsReport stats, boolean ontraffic) {
        new StringBuilder().append("onMediaStats() called with: report = [").append(stats).append("], bPublish = [").append(ontraffic).append("]")
                .toString();
    }

    @Override
    public void setSurfaceViewParents(LinearLayout localview,LinearLayout remoteview) {
        new StringBuilder().append("setSurfaceViewParentLayout() called with: localview = [").append(localview).append("], remoteview = [").append(remoteview).append("]")
                .toString();
        // A view can have only one parent, so each video view is taken out of its old container
        // first. That container is cleared of all its children and is cast to LinearLayout. A null
        // target leaves the view detached.
        if(signaler.localView != null){
            ViewParent viewParent = signaler.localView.getParent();
            if (viewParent != null) {
                ((LinearLayout) viewParent).removeAllViews();
            }
            if (localview != null) {
                localview.removeAllViews();
                localview.addView(signaler.localView);
            }
        }
        if(signaler.remoteView != null){
            ViewParent viewParent = signaler.remoteView.getParent();
            if (viewParent != null) {
                ((LinearLayout) viewParent).removeAllViews();
            }
            if (remoteview != null) {
                remoteview.removeAllViews();
                remoteview.addView(signaler.remoteView);
            }
        }
    }

    @Override
    public void switchLocalAudio() {
        new StringBuilder().append("switchLocalAudio() called").append(!signaler.isAudioActive()).toString();
        if(callStatus != CallStatus.calling){
            return;
        }
        // Reads the current state on the calling thread, then applies the opposite value on the
        // executor; it is ignored unless connected.
        CallManager callManager = signaler;
        boolean active = !callManager.isAudioActive();
        callManager.executor.execute(() -> callManager.setAudioEnabled(active));
    }

    @Override
    public void switchLocalVideo() {
        new StringBuilder().append("switchLocalVideo() called").append(!signaler.isVideoActive()).toString();
        if(callStatus != CallStatus.calling){
            return;
        }
        // Same toggle pattern as switchLocalAudio, applied to the local video track.
        CallManager callManager = signaler;
        boolean active = !callManager.isVideoActive();
        callManager.executor.execute(() -> callManager.setVideoEnabled(active));
    }

    /**
     * 1 回铃音，2 来电铃声（均循环），3 提示音
     */
    public final void playRingtone(int ringType) {
        new StringBuilder().append("startRingForType() called with: type = [").append(ringType).append("]")
                .toString();
        // A ringType other than 1, 2 or 3 leaves uri null. The existing player is then only
        // stopped and the method returns, so it works as a stop that keeps the player.
        boolean isLooping = false;
        Uri uri = null;
        if (ringType == 1) {
            uri = Uri.parse(new StringBuilder().append("android.resource://").append(appContext.getPackageName()).append("/").append(R.raw.ringback).toString());
            isLooping = true;
        }
        if (ringType == 2) {
            uri = Uri.parse(new StringBuilder().append("android.resource://").append(appContext.getPackageName()).append("/").append(R.raw.ring).toString());
            isLooping = true;
        }
        if (ringType == 3) {
            uri = Uri.parse(new StringBuilder().append("android.resource://").append(appContext.getPackageName()).append("/").append(R.raw.tone).toString());
            isLooping = false;
        }
        // A new player is set to the ring stream. An existing one is stopped first, so the new
        // sound replaces whatever was playing.
        if (ringPlayer == null) {
            ringPlayer = new MediaPlayer();
            ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            try {
                ringPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
                ringPlayer = null;
                ringPlayer = new MediaPlayer();
                ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringPlayer.stop();
            }
        }
        if (uri == null) {
            return;
        }
        try {
            // reset returns the player to idle so setDataSource is allowed again. prepare loads
            // synchronously, and only IOException is caught.
            ringPlayer.reset();
            ringPlayer.setDataSource(appContext, uri);
            ringPlayer.setLooping(isLooping);
            ringPlayer.prepare();
            ringPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static String getStatusMessage(int index) {
        // The index is 1-based: getStatusMessage(3) reads element 2. An index of 0 or above 9
        // throws ArrayIndexOutOfBoundsException.
        return statusMessages[index - 1];
    }

    public void logCall(String content, boolean isCallAddNum) {
        // Takes the voice flag, target, direction and timestamp from the current callInfo.
        insertCallMessage(callInfo.isOnlyVoice(), callInfo.getTargetCallId(), content, callInfo.isAnswer(), isCallAddNum, UserSession.getServerTime());
    }

    /**
     * isAnswer sets the direction: true makes the other party the sender and the current user the
     * target. touserid must parse as a long, or NumberFormatException is thrown. Type 8 marks a
     * voice call and type 9 a video call. If no contact matches, nothing is saved. A broadcast
     * goes out only when the chat currently open has message type 2 and this contact as its
     * target.
     */
    public static void insertCallMessage(boolean isonlyvoice, String touserid, String content, boolean isAnswer, boolean isCallAddNum, long currentServerTime) {
        new StringBuilder().append("\u5b58\u50a8\u804a\u5929\u8bb0\u5f55insertLocalMsg() called with: audioOnly = [").append(isonlyvoice)
                .append("], inviteId = [").append(touserid).append("], callTextContent = [").append(content)
                .append("], isAnswer = [").append(isAnswer).append("], isCallAddNum = [").append(isCallAddNum)
                .append("]")
                .toString();
        Message message = new Message();
        message.setGuid("" + UUID.randomUUID());
        if (isAnswer) {
            message.setSenderId(Long.parseLong(touserid));
            message.setTargetId(UserSession.getCurrentUser().getId());
        } else {
            message.setSenderId(UserSession.getCurrentUser().getId());
            message.setTargetId(Long.parseLong(touserid));
        }
        message.setTime(currentServerTime);
        message.setSentTime(currentServerTime);
        message.setSentStatus(3);
        message.setCallAddNum(isCallAddNum);
        if (isonlyvoice) {
            message.setType(8);
            message.setTitle("[\u8bed\u97f3\u901a\u8bdd]");
        } else {
            message.setType(9);
            message.setTitle("[\u89c6\u9891\u901a\u8bdd]");
        }
        Contact contact = LitePal.where("user_id = ?", touserid).findFirst(Contact.class);
        if (contact == null) {
            return;
        }
        message.setContent(content);
        message.setIsreaddel(false);
        message.setIsfilemsgforward( false);
        message.setMessage_type(2);
        message.setFrom_user_id(contact.getUser_id());
        message.setFrom_user_avatar(contact.getUser_avatar());
        message.setFrom_user_name(contact.getUser_name());
        message.save();
        ChatHelper.getInstance().updateConversation(message, true);
        if (ChatHelper.getInstance().currentMessageType == 2 && ChatHelper.getInstance().currentTarget == contact.getUser_id()) {
            Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
            intent.putExtra("MSG", message);
            MyApplication.broadcastManager.sendBroadcast(intent);
        }
    }

    @SuppressLint("MissingPermission")
    public final void setKeyguardDisabled(boolean disabled) {
        // The manager and a single KeyguardLock are created lazily and kept, so re-enabling acts
        // on the same lock that disabled the keyguard.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
        }
        if (disabled) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }
    }

}
