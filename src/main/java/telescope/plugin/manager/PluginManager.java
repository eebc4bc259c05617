package telescope.plugin.manager;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.monitor.core.api.plugin.BasePlugin;
import app.monitor.memory.full.MemoryMonitorPlugin;
import app.report.ReportPlugin;
import common.util.ApiClient;
import telescope.log.LogUtils;

/**
 * Creates the plugins of the config: each known name maps to its plugin class, and each added
 * plugin gets its name as pluginID and is started with the host and its params.
 */
public class PluginManager {
    /** The plugin classes this build has, by the names the plugin config uses. */
    public static final Map<String, Class<?>> pluginClasses = new HashMap<>();
    /** The created plugins by pluginID. */
    public static final Map<String, BasePlugin> plugins = new ConcurrentHashMap<>();
    public static Application application;
    public static HostImpl host;

    static {
        // Only names in this map can be created; the keys must match the names the plugin config
        // uses.
        pluginClasses.put("MemoryPlugin", MemoryMonitorPlugin.class);
        pluginClasses.put("UploadPlugin", ReportPlugin.class);
    }

    public static void init(Application app, HostImpl dataCenter) {
        application = app;
        host = dataCenter;
        // The app-state listener this init added hears the activities from here on; those of
        // earlier inits are registered already.
        app.registerActivityLifecycleCallbacks(ApiClient.listeners.get(ApiClient.listeners.size() - 1));
    }

    public static void addPlugin(String name, Class<?> pluginClass, JSONObject params) {
        try {
            // Needs a no-arg constructor; a failure to construct or cast goes to the catch and the
            // plugin is skipped.
            BasePlugin plugin = (BasePlugin) pluginClass.getDeclaredConstructor().newInstance();
            plugin.pluginID = name;
            // A plugin of the same name from an earlier init is replaced, and stopped.
            BasePlugin old = plugins.put(name, plugin);
            if (old != null) {
                // The old plugin is stopped before the new one's onCreate, so two of one name
                // never run together.
                old.onDestroy();
            }
            // The plugin is already in the map here, so events dispatched during onCreate reach
            // it; if onCreate throws, it stays in the map.
            plugin.onCreate(application, host, params);
        } catch (Exception e) {
            LogUtils.error("PLUGIN_MANAGER", "The plugin [" + name + "] could not be created!", e);
        }
    }
}
