package app.monitor.core.api.plugin;

import android.app.Application;

import org.json.JSONObject;

import app.monitor.core.api.event.PluginEvent;

/**
 * Base of the APM plugins: the plugin manager creates one per enabled config entry, sets pluginID
 * to the entry's name and calls onCreate with the host and the entry's params; the events the
 * plugin subscribed to at the host arrive in onEvent.
 */
public abstract class BasePlugin {
    public String pluginID;

    public void onCreate(Application application, PluginHost host, JSONObject config) {
    }

    public void onDestroy() {
    }

    public void onEvent(int eventId, PluginEvent event) {
    }

    public void onPause(int scenario, int fragment) {
    }

    public void onResume(int scenario, int fragment) {
    }

    public boolean isPaused() {
        return false;
    }
}
