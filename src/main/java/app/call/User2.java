/*
 * Describes a user known to signaling, built from the JSON keys "id", "role" and "user"; toString
 * prints the three as a JSON-like line. cleanup casts each listener to CallManager, cancels its
 * timeout timer, reports its peer offline, stops its media session and clears its room state.
 */
package app.call;

import app.call.p2p.P2PManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class User2 {
    public static interface UserListener {

    }

    public final String id;
    public final String role;
    public final String userId;

    public List<UserListener> listeners;

    /**
     * JSONObject.getString throws JSONException when any of the three keys is missing, so no user
     * is built from a partial record.
     */
    public User2(JSONObject object) throws JSONException {
        this.id = object.getString("id");
        this.role = object.getString("role");
        this.userId = object.getString("user");
    }

    /**
     * Entries are compared by identity, not equals, and every match is removed; a null list is
     * left alone.
     */
    public void removeListener(UserListener listener) {
        if(this.listeners != null) {
            Iterator<UserListener> iterator = this.listeners.iterator();
            while(iterator.hasNext()) {
                UserListener entry = iterator.next();
                if(entry == listener) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"id\":");
        sb.append("\"");
        sb.append(this.id);
        sb.append("\"");
        sb.append(", ");

        sb.append("\"role\":");
        sb.append("\"");
        sb.append(this.role);
        sb.append("\"");
        sb.append(", ");

        sb.append("\"userId\":");
        sb.append("\"");
        sb.append(this.userId);
        sb.append("\"");

        sb.append('}');
        return sb.toString();
    }

    public void cleanup() {
        if(this.listeners != null) {
            Iterator<UserListener> iterator = new ArrayList<UserListener>(this.listeners).iterator();
            while(iterator.hasNext())
            {
                CallManager entry = (CallManager)iterator.next();
                if (entry.timeoutTimer != null) {
                    entry.timeoutTimer.cancel();
                    entry.timeoutTimer = null;
                }
                // The offline report and detach happen only when the manager has both a listener
                // and a peer; the peer is then cleared, so a later endCall reports an empty
                // partner.
                if(entry.listener != null && entry.peer != null) {
                    ((P2PManager)entry.listener).onOffline2(entry.peer.userId);
                    // Detaches the listener; this loop walks a copy of the list, so this user's
                    // own list may change safely here.
                    entry.peer.removeListener(entry);
                    entry.peer = null;
                }

                if(entry.mediaSession != null) {
                    entry.mediaSession.stop();
                    entry.mediaSession = null;
                }

                // clearState is queued on the manager's executor, so the room and remote stream
                // clear after this method returns.
                if(entry.room != null) {
                    entry.clearState();
                }
            }
        }
    }
}
