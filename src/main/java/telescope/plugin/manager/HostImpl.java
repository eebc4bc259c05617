package telescope.plugin.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.monitor.core.api.event.PluginEvent;
import app.monitor.core.api.plugin.BasePlugin;
import app.monitor.core.api.plugin.PluginHost;
import app.monitor.core.api.plugin.PluginSettings;
import app.monitor.core.api.record.Packable;
import telescope.base.callback.IDataInterface;

/**
 * The host every plugin is created with: the host settings, the plugins' event subscriptions, and
 * the sender that hands each packet a plugin makes to the data callback set at init.
 */
public class HostImpl implements PluginHost {
    public IDataInterface callback;
    public PluginSettings settings = new PluginSettings();
    public Sender sender = new Sender();
    /** The plugin ids subscribed to each event id. */
    public final Map<Integer, List<String>> subscribers = new HashMap<>();

    public void subscribe(int eventId, String pluginID) {
        // Subscribing twice keeps the id once, so a plugin gets each event once.
        synchronized (subscribers) {
            List<String> ids = subscribers.get(eventId);
            if (ids == null) {
                ids = new ArrayList<>();
                subscribers.put(eventId, ids);
            }
            if (!ids.contains(pluginID)) {
                ids.add(pluginID);
            }
        }
    }

    /**
     * Hands the event to every created plugin that subscribed to its id.
     */
    public void dispatch(int eventId, PluginEvent event) {
        List<String> ids;
        synchronized (subscribers) {
            // A copy is taken under the lock so onEvent runs without it and may subscribe without
            // a ConcurrentModificationException.
            ids = subscribers.containsKey(eventId) ? new ArrayList<>(subscribers.get(eventId)) : new ArrayList<String>();
        }
        for (String id : ids) {
            BasePlugin plugin = PluginManager.plugins.get(id);
            // An id with no created plugin, e.g. one whose creation failed, is skipped.
            if (plugin != null) {
                plugin.onEvent(eventId, event);
            }
        }
    }

    public class Sender {
        public void send(Packable packet) {
            // callback is read at each send, so it must be set before any plugin sends, and a
            // later change applies at once.
            callback.onData(packet);
        }
    }
}
