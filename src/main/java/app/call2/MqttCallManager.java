/*
 * Connects the app's call signalling and chat delivery over two channels. Outgoing call events are
 * built as JSON maps and posted over HTTP, and incoming MQTT messages are parsed and routed by
 * their eventName field. Messages with no eventName are chat messages: they are stored through
 * LitePal, merged into conversations and announced through EventBus and local broadcasts. Call
 * events such as offers, answers and ICE candidates go to the CallManager held in callHandler or
 * to the P2PManager singleton. Incoming invites are not acted on at once; they wait in
 * pendingInvites until the inviteTimeout runnable on the main handler dispatches or cancels them,
 * so a cancel that arrives before that delay ends an invite without it ever ringing.
 */
package app.call2;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.activity.ChatPrivateTalkActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.Invitation;
import com.talravia.jtchat.bean.Message;
import com.google.gson.Gson;

import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.UserSession;
import app.call.contract.CallCallback;
import app.call.contract.CallMarker;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import app.chat.helper.DeviceUtils;
import app.chat.helper.MessageDelayTask;
import app.call.p2p.CallStatus;
import app.call.p2p.CancelTimeoutTask;
import app.call.p2p.P2PManager;
import app.view.misc.utils.ActivityUtils;

import common.util.ApiClient;

import okhttp3.FormBody;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Receives the MQTT connection callbacks and is also called directly with each arrived message.
 * One instance owns the pending-invite queue, so all invite and cancel traffic must go through the
 * same instance for the flags to match up.
 */
public class MqttCallManager implements CallEventListener {
    /**
     * Receiver of incoming call events. Every call-signalling branch of onMessageArrived casts it
     * to CallManager, so any other CallMarker implementation would throw ClassCastException there.
     */
    public CallMarker callHandler;
    /**
     * Optional callback fired after type 1 messages and friend removal. It is null-checked at each
     * use, so leaving it unset only skips that notification.
     */
    public CallCallback listener;
    /**
     * A single shared runnable, so that removeCallbacks in the group-message path can cancel a
     * flush already scheduled before posting it again.
     */
    public FlushTask flushTask;

    /**
     * Keyed by room id and holding the whole parsed incoming message. The flags isAnswer (already
     * handed on) and isCancel (cancel received before hand-off) are added to that map. Insertion
     * order is kept, so inviteTimeout walks invites from oldest to newest; a second invite for the
     * same room replaces the stored map but keeps the room's original position.
     */
    public LinkedHashMap<String, Map> pendingInvites = new LinkedHashMap<>();

    public MqttCallManager(CallMarker handler) {
        this.callHandler = handler;
        // The flush task is created once here rather than per message, so every scheduling call
        // refers to the same object.
        flushTask = new FlushTask();
    }

    /**
     * Static accessor returning the same object as reading manager.callHandler directly.
     */
    public static CallMarker getCallHandler(MqttCallManager manager) {
        return manager.callHandler;
    }

    /**
     * Sends the create event with a caller-chosen room size and user id, and roomSize goes out as
     * a JSON number. The posted JSON is built from the data map; the event name travels as a
     * separate form field in postEvent.
     */
    public void sendCreateRoom(String room, int roomSize, String userID){
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("eventName", "__create");

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("room", room);
        data.put("roomSize", roomSize);
        data.put("userID", userID);
        msg.put("data", data);

        String jsonStr = new JSONObject(data).toString();
        postEvent("__create", jsonStr);
    }

    /**
     * Two-person variant of sendCreateRoom for the signed-in user. Here roomSize and userID are
     * strings, so user 42 creating room r1 posts {"room":"r1","roomSize":"2","userID":"42"}.
     */
    public void sendCreate(String room){
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("eventName", "__create");

        Map<String, Object> data = new HashMap<>();
        data.put("room", room);
        data.put("roomSize", "" + 2);
        data.put("userID", "" + UserSession.getCurrentUser().getId());
        msg.put("data", data);

        String jsonStr = new JSONObject(data).toString();
        postEvent("__create", jsonStr);
    }

    /**
     * Join request carrying only the room and user id exactly as given, with no lookup of the
     * current user.
     */
    public void joinRoom(String room, String userID) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("room", room);
        msg.put("userID", userID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__join", jsonStr);
    }


    /**
     * Ring notice whose second parameter is sent under the key toID. The incoming __ring branch
     * reads fromID from the message's data map to know who is ringing.
     */
    public void sendRing(String fromID,String userID){
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("fromID", fromID);
        msg.put("toID", userID);
        String json = new JSONObject(msg).toString();
        postEvent("__ring", json);
    }

    /**
     * Group invite. userList is passed through as a single string and not split here, and
     * audioOnly goes out as a JSON boolean; handleInviteMessage reads the same keys back on the
     * receiving side.
     */
    public void sendInvite(String room,String inviteID,String userList,boolean audioOnly){
        Map<String, Object> msg;
        msg = new HashMap<>();

        msg.put("room", room);
        msg.put("audioOnly", audioOnly);
        msg.put("inviteID", inviteID);
        msg.put("userList", userList);


        String jsonStr = new JSONObject(msg).toString();
        postEvent("__invite", jsonStr);
    }

    /**
     * Peer-to-peer invite whose keys senderId and targetId match what handleInvite reads. A
     * receiver acts on it only when targetId equals its own user id.
     */
    public void sendP2pInvite(String room, String fromId, String toId, boolean audioOnly) {
        Map<String, Object> data = new HashMap<>();
        data.put("room", room);
        data.put("audioOnly", audioOnly);
        data.put("senderId", fromId);
        data.put("targetId", toId);

        String jsonStr = new JSONObject(data).toString();
        postEvent("__p2p_invite", jsonStr);
    }

    /**
     * refuseType is sent as a string and audioOnly as 1 or 0, so refusetype 2 with audio only
     * posts "refuseType":"2","audioOnly":1. The incoming __reject branch parses refuseType through
     * String.valueOf, so it accepts either a string or a number.
     */
    public void sendReject(String userID, String fromID,int refusetype,boolean audioOnly){
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("toID", userID);
        msg.put("fromID", fromID);
        msg.put("refuseType", String.valueOf(refusetype));
        msg.put("audioOnly", (audioOnly ? 1 : 0));
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__reject", jsonStr);
    }

    /**
     * Carries a session description to userID. The incoming __offer branch reads sdp and fromID
     * back out and passes them to notifyReceiveOffer.
     */
    public void sendOffer(String fromID, String userID, String sdp) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("sdp", sdp);
        msg.put("userID", userID);
        msg.put("fromID", fromID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__offer", jsonStr);
    }

    /**
     * Same shape as sendOffer, sent as __answer; the receiver treats fromID as the peer whose
     * answer it is.
     */
    public void sendAnswer(String fromID, String userID, String sdp) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("sdp", sdp);
        msg.put("fromID", fromID);
        msg.put("userID", userID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__answer", jsonStr);
    }

    /**
     * fromID is always the signed-in user's id as a string, whatever the caller has. label stays a
     * JSON number, which the receiving branch casts straight to int.
     */
    public void sendIceCandidate(String userID, String id, int label, String candidate) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("fromID", String.valueOf(UserSession.getCurrentUser().getId()));
        msg.put("userID", userID);
        msg.put("id", id);
        msg.put("label", label);
        msg.put("candidate", candidate);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__ice_candidate", jsonStr);
    }

    /**
     * Leave notice. The incoming __leave branch reads only fromID and calls notifyHangup for that
     * user.
     */
    public void sendLeave(String fromID, String room, String userID) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("room", room);
        msg.put("fromID", fromID);
        msg.put("userID", userID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__leave", jsonStr);
    }

    /**
     * Disconnect notice; on receipt only fromID is used, for notifyDisconnect.
     */
    public void sendDisconnect(String fromID, String userID) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("fromID", fromID);
        msg.put("userID", userID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__disconnect", jsonStr);
    }
	
	/**
	 * The first argument goes out under fromID and the second under userID. The incoming __audio
	 * branch reads fromID and passes it to notifyTransAudio.
	 */
	public void sendAudio(String userID, String fromID) {
        Map<String, Object> msg;
        msg = new HashMap<>();
        msg.put("fromID", userID);
        msg.put("userID", fromID);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__audio", jsonStr);
    }
	
	/**
	 * Cancels a group invite. The incoming __cancel branch finds the queued invite by this data
	 * map's room key, so room must equal the one sent with sendInvite.
	 */
	public void sendCancel(String roomId, String inviteID, String userList) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("eventName", "__cancel");

        Map<String, Object> data = new HashMap<>();
        data.put("inviteID", inviteID);
        data.put("userList", userList);
        data.put("room", roomId);
        msg.put("data", data);

        String jsonStr = new JSONObject(data).toString();
        String logStr = "发送消息：__cancel | " + jsonStr;
        postEvent("__cancel", jsonStr);
    }

    /**
     * Cancel counterpart of sendP2pInvite with the same four keys, which handleCancelInvite reads
     * on the receiving side.
     */
    public void sendP2pCancel(String room, String fromId, String toId, boolean audioOnly) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("senderId", fromId);
        msg.put("targetId", toId);
        msg.put("room", room);
        msg.put("audioOnly", audioOnly);
        String jsonStr = new JSONObject(msg).toString();
        postEvent("__p2p_cancel", jsonStr);
    }


    // Posts the call event to the server on a background thread
    public void postEvent(final String event, final String data) {
        String logStr = "发送消息：" + event + " | " + data;
        // Each call starts its own thread, so two events posted one after another are not ordered
        // by this code. The form carries eventName, data (the JSON text) and isDev set to "0", and
        // the response goes to a CreateCallCallback built with this manager and the event name.
        new Thread(() -> {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("eventName", event);
            requestParams.add("data", data);
            requestParams.add("isDev", "0");
            ApiClient.post("http://chat.example:9013/ChatApi/ChatCall", requestParams.build(), new CreateCallCallback(this, event));
        }).start();
    }

    /**
     * On a successful connection, subscribes to every topic in the session's topic list at QoS 1
     * through the shared CallManager client. A null list means nothing is subscribed.
     */
    @Override
    public void onSuccess(IMqttToken arg0) {
        System.out.println("连接成功，去订阅主题");
        if (UserSession.getImInfo().getList_topic() != null) {
            for (String topic : UserSession.getImInfo().getList_topic()) {
                CallManager.InstanceHolder.instance.mqttClient.subscribe(topic, 1);
            }
        }
    }

    @Override
    public void onFailure(IMqttToken arg0, Throwable arg1) {
        String s="connectComplete:->连接失败:"+arg1.getMessage();
    }

    /**
     * Lost connections and delivery confirmations trigger no action in this class.
     */
    @Override
    public void connectionLost(Throwable arg0) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {
    }

    /**
     * Entry point for every arrived message. The body is parsed once with fastjson into a Map. A
     * missing eventName marks a chat message, which Gson re-reads as a Message; the named events
     * receipt, PrivateTalk and withdrawal are checked next, and then the call events. While
     * loggingOut is set, only __p2p_invite and __p2p_cancel are handled after those three, and
     * every later call event in the chain is skipped.
     */
    public void onMessageArrived(String topic, String message,int qos) {
        String callLog = "messageArrived() called with: topic = [" + topic + "], message = [" + message + "], qos = [" + qos + "]";
        // A p2p topic that is not the current user's own is dropped
        if (topic.startsWith("ajchat/p2p/umqtt_") && !topic.equals("ajchat/p2p/umqtt_" + UserSession.getCurrentUser().getId())) {
            // Example: signed in as user 42, a message on the p2p topic ending in _7 is
            // unsubscribed and ignored, while one ending in _42 goes on to parsing.
            CallManager.InstanceHolder.instance.mqttClient.unsubscribe(topic);
            return;
        }
        String msg = "收到的消息：" + message;

        // fastjson maps JSON integers to Integer when they fit and to Long otherwise, which is why
        // the numeric fields below are cast to specific wrapper types or read with fallbacks.
        Map params = JSON.parseObject(message, Map.class);
        String eventName = (String) params.get("eventName");
        if(eventName == null)
        {
            // Without an eventName the payload is read again as a Message; a null result ends
            // handling with nothing stored.
            Gson gson = new Gson();
            Message message1 = gson.fromJson(message, Message.class);
            if(message1 == null) return;
            // Types 5 and 6 are rewritten into private (2) or group (3) messages. Messages from
            // client type 0 are dropped, group_id 0 selects private, and the current user becomes
            // the sender with the original sender as target. Example: a type 5 message from user 7
            // with group_id 0 becomes type 2 with senderId set to the user's own id and targetId
            // 7.
            if(message1.getMessage_type() == 5 || message1.getMessage_type() == 6)
            {
                if(message1.getFrom_client_type() == 0) return;
                if(message1.getGroup_id() == 0)
                {
                    message1.setMessage_type(2);
                }else{
                    message1.setMessage_type(3);
                }
                message1.setSenderId(UserSession.getCurrentUser().getId());
                message1.setTargetId(message1.getFrom_user_id());
            }
            // Every chat message gets sent status 3 and takes its creation time as its time before
            // dispatch.
            message1.setSentStatus(3);
            message1.setTime(message1.getCreat_Time());
            // Dispatch on message type. Type 1 is split again by getType(), types 2 to 4 share one
            // path, and type 7 is kept only while ChatPrivateTalkActivity is running. Any other
            // value is dropped without being stored.
            switch (message1.getMessage_type()){
                case 1:
                    switch (message1.getType()){
                        // Stored at once, then the user's unread-notify counter goes up by one and
                        // the user is saved, so the new count is written along with the user.
                        case 20:
                            ChatHelper.getInstance().getChatService().insertMessage(message1);
                            UserSession.getCurrentUser().setUnReadNotify(UserSession.getCurrentUser().getUnReadNotify() + 1);
                            UserSession.saveUser(MyApplication.getInstance(),UserSession.getCurrentUser());
                            EventBus.getDefault().post(new EventMessage(1536));
                            break;
                        // Saved as a private message first. In the save listener the conversation
                        // and chat service are updated, and invitations from the sender still in
                        // state 0 are set to state -1. The sender is then written as a friend
                        // contact with the screen and message flags cleared, and the 2050 event
                        // fires only if that user's private chat is the one currently open.
                        case 21:
                            String agreeLog = "handleFriendAgree: " + message1.toString();
                            message1.setMessage_type(2);
                            message1.setMsgnotdisturb(false);
                            // The insert and conversation update run inside the async save's
                            // listener, so they only run once the save has finished.
                            message1.saveAsync().listen(success -> {
                                ChatHelper.getInstance().updateConversation(message1,true);
                                ChatHelper.getInstance().getChatService().insertMessage(message1);
                                ContentValues values = new ContentValues();
                                values.put("state", -1);
                                LitePal.updateAll(Invitation.class, values, "user_id = ? and state = 0", "" + message1.getFrom_user_id());
                                notifyNewMessage(message1);

                                Contact contact = new Contact();
                                contact.setUser_id(message1.getFrom_user_id());
                                contact.setUser_name(message1.getFrom_user_name());
                                contact.setUser_avatar(message1.getFrom_user_avatar());
                                contact.setNoscreenshots(0);
                                contact.setIsenablescreen(0);
                                contact.setIsexitdelmsg(0);
                                contact.setIsreaddel(false);
                                contact.setMsgnotdisturb(0);
                                contact.setIs_friend(true);
                                contact.saveOrUpdate("user_id = ?", String.valueOf(contact.getUser_id()));
                                if (contact.getUser_id() == ChatHelper.getInstance().currentTarget && ChatHelper.getInstance().currentMessageType == 2) {
                                    EventBus.getDefault().post(new EventMessage(2050));
                                }
                                MyApplication.broadcastManager.sendBroadcast(new Intent("RECEIVER_REFRESH_CONTACT"));
                            });
                            break;
                        // Saved as private, then in the listener the sender's contact, if one
                        // exists, is marked not a friend, and their private conversation has
                        // msgTop and msgNotDisturb cleared. The conversation lookup uses message
                        // type 2, set just above.
                        case 23:
                            message1.setMessage_type(2);
                            message1.saveAsync().listen(success -> {
                                ChatHelper.getInstance().updateConversation(message1,true);
                                ChatHelper.getInstance().getChatService().insertMessage(message1);
                                if (listener != null) {
                                    listener.onCallEvent();
                                }
                                notifyNewMessage(message1);
                                Contact contact = LitePal.where("user_id = ?", "" + message1.getFrom_user_id()).findFirst(Contact.class);
                                if (contact != null) {
                                    contact.setIs_friend(false);
                                    contact.save();
                                }
                                Conversation conversation = LitePal.where("target = ? and message_type = ?", "" + message1.getFrom_user_id(), "" + message1.getMessage_type()).findFirst(Conversation.class);
                                if (conversation != null) {
                                    conversation.setMsgTop(false);
                                    conversation.setMsgNotDisturb(false);
                                    conversation.save();
                                }
                                EventBus.getDefault().post(new EventMessage(2050));
                                EventBus.getDefault().post(new EventMessage(770));
                            });
                            break;
                        // Records the group as joined without admin rights and with an empty code.
                        // The upsert by group_id means a repeated notice updates the row instead
                        // of adding a second one.
                        case 24:
                            message1.setMessage_type(3);
                            message1.saveAsync().listen(success -> {
                                ChatHelper.getInstance().getChatService().insertMessage(message1);
                                ChatHelper.getInstance().updateConversation(message1, true);
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.setIs_join(true);
                                groupInfo.setIs_admin(false);
                                groupInfo.setGroup_id(message1.getGroup_id());
                                groupInfo.setName(message1.getGroup_name());
                                groupInfo.setAvatar(message1.getGroup_avatar());
                                groupInfo.setCode("");
                                groupInfo.saveOrUpdate("group_id = ?", String.valueOf(message1.getGroup_id()));
                            });
                            break;
                        // Types 25 and 26 both keep the group row but mark it not joined and not
                        // admin, then post the 2050 event after the message is saved.
                        case 25:
                            message1.setMessage_type(3);
                            message1.saveAsync().listen(success -> {
                                ChatHelper.getInstance().getChatService().insertMessage(message1);
                                ChatHelper.getInstance().updateConversation(message1, true);
                                ContentValues values = new ContentValues();
                                values.put("is_join", false);
                                values.put("is_admin", false);
                                LitePal.updateAll(GroupInfo.class, values, "group_id = ?", String.valueOf(message1.getGroup_id()));
                                EventBus.getDefault().post(new EventMessage(2050));
                            });
                            break;
                        case 26:
                            message1.setMessage_type(3);
                            message1.saveAsync().listen(success -> {
                                ChatHelper.getInstance().getChatService().insertMessage(message1);
                                ChatHelper.getInstance().updateConversation(message1, true);
                                ContentValues values = new ContentValues();
                                values.put("is_join", false);
                                values.put("is_admin", false);
                                LitePal.updateAll(GroupInfo.class, values, "group_id = ?", String.valueOf(message1.getGroup_id()));
                                EventBus.getDefault().post(new EventMessage(2050));
                            });
                            break;
                        case 100:
                            // Logged in on another device
                            if(!TextUtils.isEmpty(message1.getDevice_id()) && !message1.getDevice_id().equals(DeviceUtils.getDeviceClientId(MyApplication.appContext)))
                            {
                                // user_id is read from the raw JSON rather than from the Message
                                // object. A notice for another account returns early, and one
                                // carrying this device's own id or no device id never leads to
                                // logout.
                                JSONObject jsonObject = JSON.parseObject(message);
                                Long userId = jsonObject.getLong("user_id");
                                if(userId.longValue() != UserSession.getCurrentUser().getId()) return;
                                ChatHelper.getInstance().logout(message1);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every type 1 message reaches this listener call, including unknown inner
                    // types.
                    if(listener != null)
                    {
                        listener.onCallEvent();
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    ChatHelper chatHelper = ChatHelper.getInstance();
                    // Once more than five messages have been counted, a single refresh of the chat
                    // list is posted, and refreshed stops it from repeating. With the count
                    // starting at 0, the seventh message sees receivedCount 6 and triggers it.
                    if (chatHelper.receivedCount > 5 && !chatHelper.refreshed) {
                        BaseFragment fragment = chatHelper.chatListView;
                        if (fragment != null) {
                            // Messages come on the MQTT thread; the list is refreshed on the main one.
                            chatHelper.mainHandler.post(fragment::refresh);
                            chatHelper.refreshed = true;
                        }
                    }
                    chatHelper.receivedCount++;
                    // A MessageDelayTask is posted one second after each message and none are
                    // removed here, so a burst of ten messages queues ten of them.
                    chatHelper.mainHandler.postDelayed(new MessageDelayTask(chatHelper), 1000L);
                    long startTime = System.currentTimeMillis();
                    // Upsert by guid, so a message delivered twice updates its existing row
                    // instead of adding a duplicate.
                    message1.saveOrUpdate("guid = ? ", message1.getGuid());
                    String log1 = "handleMessage1: " + (System.currentTimeMillis() - startTime);
                    // For private messages, the chat service save and both 2051 events happen only
                    // when updateConversation returns false. The two events carry different
                    // payloads: the sender's id and the message itself.
                    if (message1.getIs_private()) {
                        if (!ChatHelper.getInstance().updateConversation(message1, true)) {
                            ChatHelper.getInstance().getChatService().saveMessage(message1);
                            EventBus.getDefault().post(new EventMessage(2051, Long.valueOf(message1.getFrom_user_id())));
                            EventBus.getDefault().post(new EventMessage(2051, message1));
                        }
                    } else {
                        // The second argument is the negation of isReady(). On a false result the
                        // message is updated and a flush is debounced: removing and then reposting
                        // the shared FlushTask means messages at 0, 300 and 700 ms lead to one
                        // flush at about 1700 ms.
                        if (!ChatHelper.getInstance().updateConversation(message1, !ChatHelper.getInstance().isReady())) {
                            String log2 = "handleMessage2: " + (System.currentTimeMillis() - startTime);
                            ChatHelper.getInstance().getChatService().updateMessage(message1);
                            ChatHelper.getInstance().workHandler.removeCallbacks(flushTask);
                            ChatHelper.getInstance().workHandler.postDelayed(flushTask, 1000L);
                        }
                        String log3 = "handleMessage3: " + (System.currentTimeMillis() - startTime);
                        // The new-message notice and the 1536 event go out only while ChatHelper
                        // is not ready.
                        if (!ChatHelper.getInstance().isReady()) {
                            notifyNewMessage(message1);
                            String log4 = "handleMessage4: " + (System.currentTimeMillis() - startTime);
                            EventBus.getDefault().post(new EventMessage(1536));
                        }
                    }
                    break;
                case 7:
                    // Type 7 messages are stored and posted only while ChatPrivateTalkActivity is
                    // running; otherwise they are dropped without being stored.
                    if (ActivityUtils.isActivityRunning(MyApplication.appContext, ChatPrivateTalkActivity.class)) {
                        ChatHelper.getInstance().getChatService().saveMessage(message1);
                        EventBus.getDefault().post(new EventMessage(2056, message1));
                    }
                    break;
            }
        }
        else if (eventName.equals("receipt")) {
            // A receipt deletes the local copy with that guid and then posts the deleted object,
            // so listeners can still read its fields. An unknown guid ends handling, and guid must
            // be present or toString fails.
            Message message1 = LitePal.where("guid = ?", params.get("guid").toString()).findFirst(Message.class);
            if (message1 == null) return;
            message1.delete();
            EventBus.getDefault().post(new EventMessage(2053, message1));
        }
        else if (eventName.equals("PrivateTalk")) {
            // type is cast to int, so it must arrive as a JSON integer small enough for Integer.
            // friend_id first tries Long and falls back to Integer: for example, an id of 7
            // arrives as Integer, the long cast throws ClassCastException, and the catch path
            // reads it.
            int action = (int) params.get("type");
            long friend_id = 0L;
            try {
                friend_id = (long) params.get("friend_id");
            }catch (Exception e){
                friend_id = (int) params.get("friend_id");
            }

            String timeStr = (String) params.get("time");
            // The time string is parsed with the pattern yyyy-MM-dd HH:mm:ss, but only action 1
            // uses the result.
            long time = DateUtils.parseDate(timeStr,"yyyy-MM-dd HH:mm:ss").getTime();
            switch (action)
            {
                case 1:
                    // Requests older than three minutes are ignored
                    long interval = System.currentTimeMillis() - time;
                    // Example: a request stamped 200 s ago gives 200000 ms, which is above the
                    // 180000 ms limit, and is dropped; one stamped 60 s ago goes on. If the chat
                    // activity is already running, an event is posted; otherwise the activity is
                    // started as callee.
                    if(interval > 1000 * 60 * 3) return;
                    if (ActivityUtils.isActivityRunning(MyApplication.appContext, ChatPrivateTalkActivity.class)) {
                        EventBus.getDefault().post(new EventMessage(2057, Long.valueOf(friend_id)));
                    }else{
                        ChatPrivateTalkActivity.startAsCallee(MyApplication.appContext, friend_id);
                    }
                    break;
                // Actions 2, 3 and 5 only forward friend_id on EventBus under their own codes,
                // with no age check; any other action is ignored.
                case 2:
                    EventBus.getDefault().post(new EventMessage(2065, Long.valueOf(friend_id)));
                    break;
                case 3:
                    EventBus.getDefault().post(new EventMessage(2066, Long.valueOf(friend_id)));
                    break;
                case 5:
                    EventBus.getDefault().post(new EventMessage(32784, Long.valueOf(friend_id)));
                    break;
                default:
                    break;
            }

        }
        else if (eventName.equals("withdrawal")) {
            // A withdrawal turns the stored message into a type 27 notice instead of deleting the
            // row. For types 1 to 4 the local file at getMessageFilePath is removed first, if it
            // exists.
            Message message1 = LitePal.where("guid = ?", params.get("guid").toString()).findFirst(Message.class);

            if (message1 == null) return;
            if(message1.getType() == 4 || message1.getType() == 3 || message1.getType() == 1 || message1.getType() == 2)
            {
                String messageFilePath = ChatHelper.getMessageFilePath(message1);
                File saveFile = new File(messageFilePath);
                if(saveFile.exists()) saveFile.delete();
            }
            if (message1.getIs_private()) {
                // Title and content both become a notice naming the sender, with separate wording
                // for private messages. The time is then set to the server's current time.
                message1.setTitle("\"" + message1.getFrom_user_name() + "\"销毁了一条密信消息");
                message1.setContent("\"" + message1.getFrom_user_name() + "\"销毁了一条密信消息");
            } else {
                message1.setTitle("\"" + message1.getFrom_user_name() + "\"销毁了一条消息");
                message1.setContent("\"" + message1.getFrom_user_name() + "\"销毁了一条消息");
            }
            message1.setTime(UserSession.getServerTime());
            message1.setType(27);
            message1.save();
            // Private withdrawals update the conversation, post their events and return, which
            // skips the open-chat and conversation-title steps below.
            if (message1.getIs_private()) {
                ChatHelper.getInstance().updateConversation(message1,true);
                EventBus.getDefault().post(new EventMessage(2051, Long.valueOf(message1.getFrom_user_id())));
                EventBus.getDefault().post(new EventMessage(2052, message1));
                return;
            }
            // If the open chat is with the sender or with the message's group, a withdraw
            // broadcast carrying the changed message is sent and handling ends. A currentTarget of
            // 0 never matches here.
            if (ChatHelper.getInstance().currentTarget != 0l && (message1.getFrom_user_id() == ChatHelper.getInstance().currentTarget || message1.getGroup_id() == ChatHelper.getInstance().currentTarget)) {
                Intent intent = new Intent("RECEIVER_WITHDRAW_MESSAGE");
                intent.putExtra("MSG", message1);
                MyApplication.broadcastManager.sendBroadcast(intent);
                return;
            }
            // A group message's conversation is the group's.
            long target = message1.getMessage_type() == 3 ? message1.getGroup_id() : message1.getFrom_user_id();
            // Example: a withdrawn group message from user 7 in group 300 looks up the
            // conversation with target 300 and type 3, sets its title to the notice and posts it
            // as event 1286.
            Conversation conversation = LitePal.where("target = ? and message_type = ?", "" + target, "" + message1.getMessage_type()).findFirst(Conversation.class);
            if (conversation != null) {
                conversation.setTitle(message1.getTitle());
                conversation.save();
                EventBus.getDefault().post(new EventMessage(1286, conversation));
            }
        }
        else if (ChatHelper.getInstance().loggingOut) {
            if (eventName.equals("__p2p_invite")) {
                // The invite's time stamp must arrive as a Long. The offset is clamped at 0, so a
                // stamp ahead of server time counts as urgent: 3 s old waits 1000 ms, 20 s old
                // waits 5000 ms before inviteTimeout runs.
                long timeMs = (long) params.get("time");
                Map<String, Object> data = (Map<String, Object>) params.get("data");
                String roomId = (String) data.get("room");
                this.pendingInvites.put(roomId, params);
                long now = UserSession.getServerTime();
                long timeOffset = Math.max(now - timeMs, 0);
                boolean urgent = timeOffset < 15 * 1000;
                // Removing before posting keeps a single pending run. Each new invite restarts the
                // wait, and that one run then handles every invite in the map.
                ChatHelper.getInstance().mainHandler.removeCallbacks(inviteTimeout);
                ChatHelper.getInstance().mainHandler.postDelayed(inviteTimeout, (urgent ? 1 : 5) * 1000);
            } else if (eventName.equals("__p2p_cancel")) {
                Map<String, Object> data = (Map<String, Object>) params.get("data");
                String roomId = (String) data.get("room");
                // A cancel for an unknown room is ignored. A missing flag reads as false, because
                // unboxing null throws and the catch leaves the default.
                Map<String, Object> invite = this.pendingInvites.get(roomId);
                if (invite == null) return;

                boolean isAccepted = false;
                try {
                    isAccepted = (boolean) invite.get("isAnswer");
                } catch (Exception e) {
                }
                boolean isCanceled = false;
                try {
                    isCanceled = (boolean) invite.get("isCancel");
                } catch (Exception e) {
                }
                // If the invite was already handed on, it is removed and handled as a live cancel
                // at once. If not, it is only flagged, so inviteTimeout writes a call record and
                // never hands it on. A second cancel for a flagged invite does nothing.
                if (!isCanceled) {
                    if (isAccepted) {
                        this.pendingInvites.remove(roomId);
                        this.handleCancelInvite(params, false);
                    } else {
                        invite.put("isCancel", true);
                    }
                }
            }
        } else if (eventName.equals("__invite")) {
            Map<String, Object> data = (Map<String, Object>) params.get("data");
            String roomId = (String) data.get("room");

            this.pendingInvites.put(roomId, params);

            // Same queuing as the p2p invite, but the age is the absolute difference from the
            // device clock, so a stamp 20 s in the future is not urgent and waits 5000 ms.
            boolean urgent = ((Math.abs(System.currentTimeMillis() - (long) params.get("time")) < 15 * 1000));

            ChatHelper.getInstance().mainHandler.removeCallbacks(inviteTimeout);
            ChatHelper.getInstance().mainHandler.postDelayed(inviteTimeout, (urgent ? 1 : 5) * 1000);
        } else if (eventName.equals("__cancel")) {
            Map<String, Object> data0 = (Map<String, Object>) params.get("data");
            // Looked up by data.room, with the same flag rules as the p2p cancel. An invite
            // already handed on leads to CallManager.notifyCancel with the invite id instead of
            // handleCancelInvite.
            Map<String, Object> invite = this.pendingInvites.get(data0.get("room"));
            if (invite == null) return;
            boolean isAccepted = false;
            try {
                isAccepted = (boolean) invite.get("isAnswer");
            } catch (Exception e) {
            }
            boolean isCanceled = false;

            try {
                isCanceled = (boolean) invite.get("isCancel");
            } catch (Exception e) {
            }
            if (!isCanceled) {
                if (isAccepted) {
                    // The entry is removed before notifyCancel runs, so a later inviteTimeout run
                    // no longer sees it.
                    this.pendingInvites.remove(((Map) params.get("data")).get("room"));
                    Map data = (Map) params.get("data");
                    if (data == null) return;
                    String inviteId = (String) data.get("inviteID");
                    String userList = (String) data.get("userList");
                    ((CallManager) callHandler).notifyCancel(inviteId);
                } else {
                    invite.put("isCancel", true);
                }
            }
        } else if (eventName.equals("__ring")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            // The ring is forwarded one second later on CallManager's handler; fromId is held in a
            // final local so the lambda can capture it.
            final String fromId = (String) data.get("fromID");
            ((CallManager) callHandler).handler.postDelayed(() -> CallManager.notifyRing(fromId), 1000);
        } else if (eventName.equals("__peers")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("userID");
            // connections arrives as a single string and is passed on unsplit, together with the
            // user id.
            String connections = (String) data.get("connections");
            ((CallManager) callHandler).notifyJoinHome(userID, connections);
        } else if (eventName.equals("__new_peer")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("userID");
            ((CallManager) callHandler).notifyNewPeer(userID);
        } else if (eventName.equals("__reject")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("fromID");
            // Parsed through String.valueOf, so "2" and 2 both give 2. A missing value becomes
            // "null" and throws NumberFormatException.
            int refuseType = Integer.parseInt(String.valueOf(data.get("refuseType")));
            ((CallManager) callHandler).notifyReject(userID, refuseType);
        } else if (eventName.equals("__offer")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String sdp = (String) data.get("sdp");
            // The peer is identified by fromID for both offers and answers, matching the keys
            // sendOffer and sendAnswer write.
            String fromId = (String) data.get("fromID");
            ((CallManager) callHandler).notifyReceiveOffer(fromId, sdp);
        } else if (eventName.equals("__answer")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String sdp = (String) data.get("sdp");
            String userID = (String) data.get("fromID");
            ((CallManager) callHandler).notifyAnswer(userID, sdp);
        } else if (eventName.equals("__ice_candidate")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("userID");
            String id = (String) data.get("id");
            // The int cast holds because sendIceCandidate posts label as a JSON number. userID,
            // not fromID, is what gets passed on.
            int label = (int) data.get("label");
            String candidate = (String) data.get("candidate");
            ((CallManager) callHandler).notifyIceCandidate(userID, id, label, candidate);
        } else if (eventName.equals("__leave")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("fromID");
            ((CallManager) callHandler).notifyHangup(userID);
        } else if (eventName.equals("__audio")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("fromID");
            ((CallManager) callHandler).notifyTransAudio(userID);
        } else if (eventName.equals("__disconnect")) {
            Map data = (Map) params.get("data");
            if (data == null) return;
            String userID = (String) data.get("fromID");
            ((CallManager) callHandler).notifyDisconnect(userID);
        }

    }


    /**
     * Which runnable is used is fixed once, from loggingOut when this manager is built; changing
     * loggingOut later does not switch it. In both versions, cancelled invites are finished and
     * removed, those already marked isAnswer are skipped, and the rest are marked and handed on.
     * This version sends p2p invites to handleInvite and records cancels through
     * handleCancelInvite with valid true.
     */
    public Runnable inviteTimeout = ChatHelper.getInstance().loggingOut ? new Runnable() {
        @Override
        public void run() {
            if (MqttCallManager.this.pendingInvites.size() == 0) return;
            Iterator<String> iter = MqttCallManager.this.pendingInvites.keySet().iterator();
            while (iter.hasNext()) {
                String roomId = iter.next();
                Map<String, Object> invite = MqttCallManager.this.pendingInvites.get(roomId);

                boolean isCanceled = false;
                try {
                    isCanceled = invite.get("isCancel") != null ? (boolean) invite.get("isCancel") : false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isAccepted = false;
                try {
                    isAccepted = invite.get("isAnswer") != null ? (boolean) invite.get("isAnswer") : false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCanceled) {
                    MqttCallManager.this.handleCancelInvite(invite, true);
                    // Removing through the iterator is what allows dropping an entry during the
                    // loop; a remove on the map itself would make the next step throw
                    // ConcurrentModificationException.
                    iter.remove();
                    continue;
                }
                if (isAccepted) continue;
                // The flag is set before the invite is handed on, so a later run or cancel sees it
                // as already handled. Such entries stay in the map until a cancel arrives.
                invite.put("isAnswer", true);
                MqttCallManager.this.handleInvite(invite);
            }
        }
    } : new Runnable() {
        @Override
        public void run() {
            if (MqttCallManager.this.pendingInvites.size() == 0) return;
            Iterator<String> iter = MqttCallManager.this.pendingInvites.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Map<String, Object> invite = MqttCallManager.this.pendingInvites.get(key);
                // Group version of the timeout run: data must be present, since the cancelled path
                // reads audioOnly and inviteID from it.
                Map<String, Object> data = (Map<String, Object>) invite.get("data");

                boolean isCanceled = false;
                try {
                    isCanceled = invite.get("isCancel") != null ? (boolean) invite.get("isCancel") : false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isAccepted = false;
                try {
                    isAccepted = invite.get("isAnswer") != null ? (boolean) invite.get("isAnswer") : false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCanceled) {
                    // A group invite cancelled before hand-off is recorded as a call message with
                    // the invite's own time and the cancelled text. audioOnly and time must be
                    // present, or the casts throw.
                    CallManager.saveCallMessageAt((boolean) data.get("audioOnly"), (String) data.get("inviteID"), "对方已取消", false, true, (long) invite.get("time"));
                    iter.remove();
                    continue;
                }
                if (isAccepted) continue;
                invite.put("isAnswer", true);
                MqttCallManager.this.handleInviteMessage(invite);
            }
        }
    };

    /**
     * Passes a group invite's room, media mode, invite id and user list to CallManager.checkRoom.
     * A missing data map does nothing, while a missing audioOnly throws on unboxing.
     */
    public final void handleInviteMessage(Map<String, Object> params) {
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        if (data == null) return;
        String room = (String) data.get("room");
        boolean audioOnly = (boolean) data.get("audioOnly");
        String inviteId = (String) data.get("inviteID");
        String userList = (String) data.get("userList");
        String logStr = "handleInvite: 收到邀请信息：" + room;

        ((CallManager) callHandler).checkRoom(room, audioOnly, inviteId, userList);

    }

    /**
     * With valid true the invite was never handed on, so only a call record using status message 1
     * is written and no call state changes. With valid false the cancel applies only when
     * P2PManager is in the invited state for this same sender. It then calls playRingtone(3),
     * clears the calling flag, cancels the chat service's pending work, posts a CancelTimeoutTask
     * if a listener exists, logs the call, resets the status to none and schedules the mode reset.
     */
    public final void handleCancelInvite(Map<String, Object> params, boolean valid) {
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        if (data == null) return;
        String senderId = (String) data.get("senderId");
        String targetId = (String) data.get("targetId");
        String room = (String) data.get("room");
        boolean audioOnly = (boolean) data.get("audioOnly");

        if (valid) {
            P2PManager.insertCallMessage(audioOnly, senderId, P2PManager.getStatusMessage(1), true, true, System.currentTimeMillis());
            return;
        }
        P2PManager p2PManager = P2PManager.instance;
        if (p2PManager.callStatus == CallStatus.invited && senderId.equals(p2PManager.callInfo.getTargetCallId())) {
            p2PManager.playRingtone(3);
            p2PManager.callInfo.setOnCalling(false);
            ChatHelper.getInstance().getChatService().cancelPending();
            if (p2PManager.listener != null) {
                p2PManager.mainHandler.post(new CancelTimeoutTask(p2PManager));
            }
            p2PManager.logCall(P2PManager.getStatusMessage(1), true);
            p2PManager.callStatus = CallStatus.none;
            p2PManager.scheduleModeReset();
        }
    }

    /**
     * Acts only when targetId equals the current user's id as a string, and invites for anyone
     * else are dropped without a trace. Example: as user 42, targetId "42" calls onInviteForMqtt2
     * with the sender, media mode and room.
     */
    public final void handleInvite(Map<String, Object> params) {
        Map<String, Object> data = (Map<String, Object>) params.get("data");
        if (data == null) return;
        final String roomId = (String) data.get("room");
        boolean audioOnly = (boolean) data.get("audioOnly");
        String senderId = (String) data.get("senderId");
        String targetId = (String) data.get("targetId");
        String logStr = "handleInvite: 收到邀请信息：" + roomId;
        if (targetId.equals("" + UserSession.getCurrentUser().getId())) {
            P2PManager.instance.onInviteForMqtt2(senderId, audioOnly, roomId);
        }
    }

    /**
     * Broadcasts the message only when it belongs to the chat now open: a private message from
     * currentTarget, or a group message whose group is currentTarget. Type 4 messages always post
     * event 512; any other message sends nothing.
     */
    public final void notifyNewMessage(Message message){
        if(ChatHelper.getInstance().currentTarget == message.getFrom_user_id() && message.getMessage_type() == 2)
        {
            Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
            intent.putExtra("MSG", message);
            MyApplication.broadcastManager.sendBroadcast(intent);
        }else if(ChatHelper.getInstance().currentTarget == message.getGroup_id() && message.getMessage_type() == 3){
            Intent intent = new Intent("RECEIVER_NEW_MESSAGE");
            intent.putExtra("MSG", message);
            MyApplication.broadcastManager.sendBroadcast(intent);
        }else if(message.getMessage_type() == 4){
            EventBus.getDefault().post(EventMessage.obtain(512));
        }
    }

    // Flushes the chat service's pending messages
    public class FlushTask implements Runnable{
        @Override
        public void run() {
            // Runs on workHandler, where the group-message path posts it one second after the last
            // message of a burst.
            ChatHelper.getInstance().getChatService().flush();
        }
    }
}
