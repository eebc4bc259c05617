package telescope.plugin.manager.model;

import org.json.JSONObject;

/**
 * One plugin entry of the plugin config: its name, whether it is on, and its params (may be null).
 */
public class PluginConfig {
    public String name;
    public boolean enabled;
    public JSONObject params;

    /**
     * Stores the arguments as given; no defaults are applied, so params may be null.
     */
    public PluginConfig(String name, boolean enabled, JSONObject params) {
        this.name = name;
        this.enabled = enabled;
        this.params = params;
    }
}
