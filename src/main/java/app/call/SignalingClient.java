package app.call;

import android.util.Base64;

import app.rtc.base.ConnectionStatus;
import app.rtc.base.LocalStream;
import app.rtc.base.PeerConnectionFactoryProxy;
import app.rtc.base.TrackEvent;

import common.util.ApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Client of the call signalling server (the host named in the token from /createToken/). It joins
 * the server's room, long-polls its events (participants joining and leaving, streams published
 * and ended, text messages), sends text messages to a participant, and publishes and subscribes
 * streams, each with its own peer connection whose offer the server hands to the subscribers.
 * Observers are called on the polling thread; request results on the calling thread.
 */
public class SignalingClient {

    /**
     * Called on the polling thread, except for CONNECTED, onReady and the join reply's streams,
     * which come on connect's thread.
     */
    public interface ClientObserver {
        /** A text message; to is "me" when it was sent to this participant only. */
        void onMessage(String message, String from, String to);

        void onReady();

        void onRemoteStream(P2PRemoteStream stream);

        void onStatus(ConnectionStatus status);

        void onTrackEvent(TrackEvent event);

        void onTrackRemoved(TrackEvent event);

        void onUserOnline(User2 user);
    }

    /** Result of a request to the server. */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(String error);
    }

    public final ClientConfiguration configuration;
    /**
     * Copy-on-write, so observers can be added while the poller iterates them.
     */
    public final List<ClientObserver> observers = new CopyOnWriteArrayList<>();
    /** Participants by participant id. */
    public final Map<String, User2> users = new ConcurrentHashMap<>();
    /**
     * Remote streams by stream id. An entry goes when the server reports stream-ended.
     */
    public final Map<String, P2PRemoteStream> streams = new ConcurrentHashMap<>();
    /**
     * Our own publishing connections by stream id. unpublish disposes of them and drops them.
     */
    public final Map<String, PeerConnection> publications = new ConcurrentHashMap<>();
    public final List<CallSession> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the server's subscription id, not by the stream id.
     */
    public final Map<String, PeerConnection> subscriptionConnections = new ConcurrentHashMap<>();
    public final OkHttpClient http;
    public String serverUrl;
    public String myId;
    /**
     * Volatile because connect and the poller both write it. False stops polling after the current
     * request.
     */
    public volatile boolean connected;

    public SignalingClient(ClientConfiguration configuration) {
        this.configuration = configuration;
        // The 40 s read timeout bounds every request, including a long poll. A longer wait ends
        // polling as a disconnect.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS);
        if (configuration.hostnameVerifier != null) {
            builder.hostnameVerifier(configuration.hostnameVerifier);
        }
        http = builder.build();
    }

    public void addObserver(ClientObserver observer) {
        observers.add(observer);
    }

    /**
     * Joins the server named in the token (base64 JSON with "host" and "secure") and starts
     * polling. An empty or bad token, or an unreachable server, fails the callback.
     */
    public void connect(String token, Callback<Void> callback) {
        try {
            JSONObject t = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8));
            serverUrl = ApiClient.withHost((t.optBoolean("secure") ? "https://" : "http://") + t.getString("host"));
            // The raw token is sent, not the decoded JSON.
            JSONObject info = request("/join", new FormBody.Builder().add("token", token).build());
            myId = info.getString("id");
            // Drops participants left from an earlier join.
            users.clear();
            JSONArray participants = info.getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                User2 user = new User2(participants.getJSONObject(i));
                users.put(user.id, user);
            }
            // Set before the poller starts, whose loop would otherwise exit at once.
            connected = true;
            Thread poller = new Thread(this::poll, "signaling-poll");
            poller.setDaemon(true);
            poller.start();
            // Observers hear CONNECTED and ready before the already published streams are
            // announced and before the callback runs.
            for (ClientObserver o : observers) {
                o.onStatus(ConnectionStatus.CONNECTED);
                o.onReady();
            }
            // Streams published before this join come in the reply rather than as poll events.
            JSONArray published = info.getJSONArray("streams");
            for (int i = 0; i < published.length(); i++) {
                onStreamAdded(published.getJSONObject(i));
            }
            callback.onSuccess(null);
        } catch (Exception e) {
            // valueOf keeps a null message from throwing. The callback then gets "null".
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }

    /** Finds a participant by user name (byUserName) or by participant id; null when not there. */
    public User2 findUser(String key, boolean byUserName) {
        // A linear scan. With byUserName the key is compared with userId, otherwise with id. A
        // null key throws.
        for (User2 user : users.values()) {
            if (key.equals(byUserName ? user.userId : user.id)) {
                return user;
            }
        }
        return null;
    }

    public void send(String participantId, String message, Callback<Void> callback) {
        try {
            request("/send", new FormBody.Builder().add("id", myId).add("to", participantId).add("message", message).build());
            callback.onSuccess(null);
        } catch (Exception e) {
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }

    /** Publishes the local stream: its offer goes to the server, which announces the stream. */
    public void publish(LocalStream localStream, SessionConfig config, Callback<Room> callback) {
        // The observer has no stream, so media arriving on a publishing connection is attached
        // nowhere.
        PeerConnection pc = PeerConnectionFactoryProxy.instance().createPeerConnection(configuration.rtcConfiguration, new ConnectionObserver(null));
        try {
            pc.addStream(localStream.mediaStream);
            Sdp offer = new Sdp();
            // createOffer is asynchronous. offer.await blocks up to 10 s for the result.
            pc.createOffer(offer, new MediaConstraints());
            // The local description is set without waiting for its result, and the offer is sent
            // right after.
            pc.setLocalDescription(new Sdp(), offer.await());
            JSONObject data = request("/publish", new FormBody.Builder().add("id", myId).add("sdp", offer.result.description).build());
            String streamId = data.getString("id");
            // Recorded only after the server accepts, so a failed publish leaves nothing to
            // unpublish.
            publications.put(streamId, pc);
            callback.onSuccess(new Room(streamId, this));
        } catch (Exception e) {
            // The connection is not registered yet, so any failure disposes of it here.
            pc.dispose();
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }

    /** Stops publishing: the server tells the subscribers the stream ended, and the room closes. */
    public void unpublish(String streamId, Room room) {
        // Because of remove, a second unpublish of the same id skips disposal.
        PeerConnection pc = publications.remove(streamId);
        if (pc != null) {
            pc.dispose();
        }
        // A failed request is only logged, and the room is closed anyway.
        try {
            request("/unpublish", new FormBody.Builder().add("id", myId).add("stream", streamId).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        room.closeAll();
    }

    /**
     * Subscribes to a remote stream: the publisher's offer is set on a new peer connection, which
     * gives the stream its media, and answered.
     */
    public void subscribe(P2PRemoteStream stream, SubscribeOptions options, Callback<CallSession> callback) {
        PeerConnection pc = PeerConnectionFactoryProxy.instance().createPeerConnection(configuration.rtcConfiguration, new ConnectionObserver(stream));
        try {
            JSONObject data = request("/subscribe", new FormBody.Builder().add("id", myId).add("stream", stream.id).build());
            // The server returns the publisher's offer as plain SDP text.
            pc.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp")));
            Sdp answer = new Sdp();
            pc.createAnswer(answer, new MediaConstraints());
            pc.setLocalDescription(new Sdp(), answer.await());
            // mediaStream is set only if onAddStream has already run by this point. Without a
            // video part its video tracks are dropped.
            if (options.video == null && stream.mediaStream != null) {
                stream.mediaStream.videoTracks.clear();
            }
            CallSession session = new CallSession(data.getString("id"), stream, this);
            // Registered under the server's subscription id, which unsubscribe uses to find the
            // connection.
            subscriptionConnections.put(session.id, pc);
            subscriptions.add(session);
            callback.onSuccess(session);
        } catch (Exception e) {
            pc.dispose();
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }

    public void unsubscribe(CallSession session) {
        // Neither stop nor end is called here. CallSession.stop calls this after marking itself
        // ended.
        subscriptions.remove(session);
        PeerConnection pc = subscriptionConnections.remove(session.id);
        if (pc != null) {
            pc.dispose();
        }
    }

    /** Fetches events until the server can't be reached or this participant is gone there. */
    void poll() {
        while (connected) {
            JSONArray events;
            try {
                events = new JSONObject(call(new Request.Builder().url(serverUrl + "/poll?id=" + myId).get().build()))
                        .getJSONArray("data");
            } catch (Exception e) {
                // Any failure ends the thread as a disconnect, whether a timeout, a bad reply or a
                // reply without data.
                connected = false;
                for (ClientObserver o : observers) {
                    o.onStatus(ConnectionStatus.DISCONNECTED);
                }
                return;
            }
            for (int i = 0; i < events.length(); i++) {
                // A bad event is logged and skipped, so the rest of the batch still runs.
                try {
                    dispatch(events.getJSONObject(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void dispatch(JSONObject event) throws Exception {
        // Null for events without data. Cases that read it then throw, and poll logs that.
        JSONObject data = event.optJSONObject("data");
        // Unknown types match no case and are ignored.
        switch (event.getString("type")) {
            case "joined": {
                User2 user = new User2(data);
                users.put(user.id, user);
                for (ClientObserver o : observers) {
                    o.onUserOnline(user);
                }
                break;
            }
            case "left": {
                // An unknown participant is ignored. No observer is told of a leave.
                User2 user = users.remove(data.getString("id"));
                if (user != null) {
                    user.cleanup();
                }
                break;
            }
            case "text":
                for (ClientObserver o : observers) {
                    // The text fields sit on the event itself, not under data.
                    o.onMessage(event.getString("message"), event.getString("from"), event.getString("to"));
                }
                break;
            case "stream":
                onStreamAdded(data);
                break;
            case "stream-ended": {
                String id = data.getString("id");
                streams.remove(id);
                // Iterating this copy-on-write list while unsubscribe removes from it is allowed.
                // The connection is gone before endedListener runs.
                for (CallSession session : subscriptions) {
                    if (session.stream.id.equals(id)) {
                        unsubscribe(session);
                        session.end();
                    }
                }
                for (ClientObserver o : observers) {
                    // Observers get a new EndedRemoteStream, not the stored stream object.
                    o.onRemoteStream(new EndedRemoteStream(id, data.getString("origin")));
                }
                break;
            }
        }
    }

    void onStreamAdded(JSONObject data) throws Exception {
        P2PRemoteStream stream = new P2PRemoteStream(data.getString("id"), data.getString("origin"));
        // A repeated id replaces the earlier entry and is announced again.
        streams.put(stream.id, stream);
        for (ClientObserver o : observers) {
            o.onRemoteStream(stream);
        }
    }

    /** Posts a form and returns the reply's data; a reply code other than 200 throws. */
    JSONObject request(String path, FormBody body) throws Exception {
        JSONObject reply = new JSONObject(call(new Request.Builder().url(serverUrl + path).post(body).build()));
        // A reply without a code throws a JSONException.
        if (reply.getInt("code") != 200) {
            throw new IOException(reply.optString("msg"));
        }
        JSONObject data = reply.optJSONObject("data");
        // A reply without data yields an empty object, so callers fail on getString rather than on
        // null.
        return data != null ? data : new JSONObject();
    }

    String call(Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            // Closed by try-with-resources. Any HTTP status is read as a body, so errors surface
            // through the JSON code.
            return response.body().string();
        }
    }

    /** Gives a subscribed stream the media its peer connection receives. */
    static final class ConnectionObserver implements PeerConnection.Observer {
        /**
         * Null for publishing connections.
         */
        final P2PRemoteStream stream;

        ConnectionObserver(P2PRemoteStream stream) {
            this.stream = stream;
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            if (stream != null) {
                stream.mediaStream = mediaStream;
            }
        }
    }

    /** Waits for one description result. */
    static final class Sdp implements SdpObserver {
        /**
         * One count, so the first result of any kind releases await and later ones change nothing.
         */
        final CountDownLatch done = new CountDownLatch(1);
        SessionDescription result;
        String error;

        SessionDescription await() throws Exception {
            // No result within 10 s throws "sdp timeout", and a failure throws its own error text.
            if (!done.await(10, TimeUnit.SECONDS) || error != null) {
                throw new IOException(error != null ? error : "sdp timeout");
            }
            return result;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            result = sdp;
            done.countDown();
        }

        @Override
        public void onSetSuccess() {
            // For a set, result stays null.
            done.countDown();
        }

        @Override
        public void onCreateFailure(String error) {
            this.error = error;
            done.countDown();
        }

        @Override
        public void onSetFailure(String error) {
            this.error = error;
            done.countDown();
        }
    }
}
