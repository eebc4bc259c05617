/*
 * Bridges call signalling to the WebRTC call session and to the local chat history. Each notify
 * method returns early when SkyEngineKit has no instance; otherwise it posts work to the
 * main-thread handler, which fetches the current CallSession and passes the event on. Cancel,
 * reject and hang-up also release the chat service and write a call record through
 * saveCallMessage. Outgoing traffic goes through sessionCallback and through the MQTT client that
 * initMqtt creates and reset() closes. InstanceHolder holds the shared instance.
 */
package app.call2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.talravia.jtchat.MyApplication;
import app.chat.helper.DateUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Message;
import com.talravia.webrtc.CallSession;
import com.talravia.webrtc.EnumType;
import com.talravia.webrtc.SkyEngineKit;

import common.util.ApiClient;

import app.call.contract.CallMarker;
import app.chat.helper.ChatHelper;

import java.util.UUID;

import org.litepal.LitePal;

public class CallManager implements CallMarker {
    /**
     * Must be assigned before initMqtt runs, because the MQTT config takes its context from this
     * field.
     */
    public Context context;
    public MqttClient mqttClient;
    /**
     * Built with this manager as its owner; sendRefuse sends rejections through it.
     */
    public MqttCallManager sessionCallback=new MqttCallManager(this);
    /**
     * Bound to the main looper, so the session work posted by the notify methods runs on the UI
     * thread whatever thread the signal arrived on.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public  static class InstanceHolder{
        /**
         * Created when InstanceHolder is first loaded.
         */
        public static CallManager instance= new CallManager();
    }

    /** Closes the MQTT link at log-out; the next initMqtt opens one for the user then logged in. */
    public void reset() {
        if (mqttClient != null) {
            mqttClient.close();
            mqttClient = null;
        }
    }

    /**
     * Creates the MQTT client once; later calls keep the existing client until reset() closes it.
     */
    public final void initMqtt(){
        if(mqttClient==null){
            MqttClient.Config config = new MqttClient.Config();
            config.autoReconnect = true;
            // With cleanSession false the broker keeps this client's session between connections,
            // which ties it to the client id set on the next line.
            config.cleanSession=false;
            // The client id is the current user's code, so UserSession must hold a logged-in user
            // here.
            config.clientId = UserSession.getCurrentUser().getCode();
            // The broker address from the IM info gets the tcp scheme in front of it.
            config.serverUri = "tcp://"+UserSession.getImInfo().getBroker_address();
            config.keepAlive = 20;
            config.context=context;
            mqttClient = new MqttClient(config,null);
        }
    }

    /**
     * Runs the room check on a new thread. InviteCallback receives the reply together with
     * targetId, action, audioOnly and remoteUserList, so it can carry on with the call.
     */
    public void checkRoom(final String targetId, final boolean audioOnly, String action, String remoteUserList) {
        //在子线程中请求检查房间
        new Thread(() -> {
            okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
            params.add("eventName", "__checkroom");
            params.add("data", targetId);
            ApiClient.post("http://api.example:9013/ChatApi/ChatCall", params.build(), new InviteCallback(this,targetId,action,audioOnly,remoteUserList));
        }).start();
    }

    /**
     * Rejects an incoming call. The rejection goes out through sessionCallback with the current
     * user's id. For type 1 a "busy, not answered" record is then stored as an incoming call with
     * isCallAddNum set; any other type only releases the chat service and stores nothing.
     */
    public void sendRefuse(String log,int type,boolean isvoice){
        if(sessionCallback!=null){
            sessionCallback.sendReject(log,String.valueOf(UserSession.getCurrentUser().getId()),type,isvoice);
        }
        if(type==1){
            String logText = "忙线未接听sendRefuse() called with: inviteId = [" + log + "], refuseType = [" + type + "], isVoiceOnly = [" + isvoice + "]";
            saveCallMessage(isvoice, log,"忙线未接听",false,true);
        }else{
            ChatHelper.getInstance().getChatService().release();
        }
    }

    /**
     * mqttClient must exist, so initMqtt has to have run with no reset() since. The call sends log
     * with the fixed string in front of it, together with phone.
     */
    public void publishToUser(String phone,String log){
        String subscribe="ajchat/p2p/umqtt_";
        mqttClient.publish(phone, subscribe + log, 0, false);
    }

    /**
     * Handles the caller cancelling. Only a current session whose target is userId is cancelled,
     * and only then is an incoming "other side cancelled" record saved with isCallAddNum set. The
     * chat service is released even when no session matches.
     */
    public void notifyCancel(final String userId) {
        if (SkyEngineKit.Instance() == null)
            return;
        // The try covers only the posting; exceptions thrown later inside the posted task are not
        // caught here.
        try {
            handler.post(() -> {
                ChatHelper.getInstance().getChatService().release();
                CallSession session = SkyEngineKit.Instance().getCurrentSession();
                if (session != null && session.mTargetId.equals(userId)) {
                    session.onCancel(userId);
                    saveCallMessage(session.isAudioOnly(), userId,"对方已取消",false,true);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * type is an ordinal of EnumType.RefuseType and is read before posting, so a value outside the
     * enum throws on the calling thread. The record is saved as outgoing, and Busy chooses the
     * "busy" text over the "refused" text.
     */
    public void notifyReject(final String inviteedUser,int type) {
        if (SkyEngineKit.Instance() == null)
            return;
        final EnumType.RefuseType t=EnumType.RefuseType.values()[type];
        handler.post(() -> {
            ChatHelper.getInstance().getChatService().release();
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onRefuse(inviteedUser,t);
                String logText = "onReject() called with: userId = [" + inviteedUser + "], type = [" + type + "]";
                saveCallMessage(session.isAudioOnly(), inviteedUser,t== EnumType.RefuseType.Busy?"对方忙线中":"对方已拒绝",true,false);
            }
        });
    }
    /**
     * Reached when the server answers an invite or create with code 201; see CreateCallCallback.
     */
    public void notifyNoFriend() {
        if (SkyEngineKit.Instance() == null) {
            return;
        }
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onNoFriend();
            }
        });
    }
    /**
     * Reached when an invite or create request fails; see CreateCallCallback.
     */
    public void notifyNetworkError(){
        if (SkyEngineKit.Instance() == null) {
            return;
        }
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.NetworkError();
            }
        });
    }

    public void notifyAnswer(final String userId, final String answerSdp) {
        if (SkyEngineKit.Instance() == null)
            return;
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onReceiverAnswer(userId, answerSdp);
            }
        });
    }
    public void notifyIceCandidate(String userId, String id, int label, String candidate){
        if (SkyEngineKit.Instance() == null)
            return;
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onRemoteIceCandidate(userId,id, label, candidate);
            }
        });
    }
    public void notifyTransAudio(String userId) {
        if (SkyEngineKit.Instance() == null)
            return;
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onTransAudio(userId);
            }
        });
    }
    public void notifyNewPeer(final String targetId) {
        if (SkyEngineKit.Instance() == null)
            return;

        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.newPeer(targetId);
            }
        });
    }
    /**
     * The session gets the current user's id rather than the userId argument, together with
     * joinName.
     */
    public void notifyJoinHome(String userId, String joinName) {
        if (SkyEngineKit.Instance() == null)
            return;

        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onJoinHome(String.valueOf(UserSession.getCurrentUser().getId()), joinName);
            }
        });
    }
    public void notifyDisconnect(final String userId) {
        if (SkyEngineKit.Instance() == null) {
            return;
        }
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onDisConnect(userId);
            }
        });
    }
    public void notifyReceiveOffer(final String userId, final String description) {
        if (SkyEngineKit.Instance() == null) {
            return;
        }
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onReceiveOffer(userId, description);
            }
        });
    }

    /**
     * Unlike the other notify methods, this one is static and calls onRingBack straight on the
     * caller's thread instead of posting to the handler.
     */
    public static void notifyRing(String id) {
        if (SkyEngineKit.Instance() == null) {
            String logText = "onRing() called with: fromId = [" + id + "]";
            return;
        }
        CallSession session=SkyEngineKit.Instance().getCurrentSession();
        String logText = "onRing() called with: fromId = [" + id + "]"+(session==null);
        if (session != null) {
            session.onRingBack(id);
        }
    }
    /**
     * Handles the peer hanging up. Only when userId is the current session's target does it
     * release the chat service, set screenLocked, leave the session and store a duration record.
     */
    public void notifyHangup(String userId){
        if (SkyEngineKit.Instance() == null){
            return;
        }
        try {
            handler.post(() -> {
                CallSession session = SkyEngineKit.Instance().getCurrentSession();
                if (session != null && userId.equals( session.mTargetId)) {
                    ChatHelper.getInstance().getChatService().release();
                    ChatHelper.getInstance().screenLocked=true;
                    session.onLeave(userId);
                    long now = SystemClock.elapsedRealtime();
                    // Duration is now minus the session start time. For example, a start of
                    // 1,000,000 and a now of 1,065,000 give 65000, which is narrowed to int for
                    // formatDuration.
                    long duration = now - session.getStartTime();
                    // The direction follows who placed the call: when this side placed it
                    // (mIsComing false), the record is stored as outgoing.
                    saveCallMessage(session.isAudioOnly(), userId,"通话时长 "+ DateUtils.formatDuration((int) duration),!session.mIsComing,false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void saveCallMessage(boolean audioOnly,final String targetId,final String content,final boolean isOut,final boolean isCallAddNum){
        saveCallMessageAt(audioOnly,targetId,content,isOut,isCallAddNum,System.currentTimeMillis());
    }


    /**
     * Builds and stores one call-record message, then updates the conversation list. When isOut is
     * true the current user is the sender and targetId the target; when false it is the reverse.
     * targetId must parse as a long, or NumberFormatException is thrown before anything is saved.
     */
    public static void saveCallMessageAt(boolean audioOnly,final String targetId,final String content,final boolean isOut,final boolean isCallAddNum, long when){
        String logText = "存储聊天记录insertLocalMsg() called with: audioOnly = [" + audioOnly + "], inviteId = [" + targetId + "], msg = [" + content + "], isOut = [" + isOut + "], isCallAddNum = [" + isCallAddNum + "]";
        Message message=new Message();
        message.setGuid(UUID.randomUUID()+"");
        if (isOut) {
            message.setSenderId(UserSession.getCurrentUser().getId());
            message.setTargetId(Long.parseLong(targetId));
        } else {
            message.setSenderId(Long.parseLong(targetId));
            message.setTargetId(UserSession.getCurrentUser().getId());
        }
        message.setTime(when);
        message.setSentTime(when);
        message.setSentStatus(3);
        message.setCallAddNum(isCallAddNum);
        // Type 8 with a voice-call title for audio, type 9 with a video-call title otherwise.
        if (audioOnly) {
            message.setType(8);
            message.setTitle("[语音通话]");
        } else {
            message.setType(9);
            message.setTitle("[视频通话]");
        }
        // If there is no local contact for targetId, the record is dropped: nothing is saved,
        // updated or broadcast.
        Contact contact= LitePal.where("user_id = ?", targetId).findFirst(Contact.class);
        if(contact==null){
            return;
        }
        message.setContent(content);
        message.setIsreaddel(false);
        message.setIsfilemsgforward(false);
        message.setMessage_type(2);
        // The sender fields always come from the contact, even when isOut is true.
        message.setFrom_user_id(contact.getUser_id());
        message.setFrom_user_avatar(contact.getUser_avatar());
        message.setFrom_user_name(contact.getUser_name());
        message.save();

        ChatHelper.getInstance().updateConversation(message,true);
        // The new record goes out as a RECEIVER_NEW_MESSAGE broadcast only when the open chat has
        // message type 2 and its target is this contact.
        if(ChatHelper.getInstance().currentMessageType== 2&&ChatHelper.getInstance().currentTarget== contact.getUser_id()){
            Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
            intent.putExtra("MSG",message);
            MyApplication.appHelper.sendBroadcast(intent);
        }
    }
}
