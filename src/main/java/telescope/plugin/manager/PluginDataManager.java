package telescope.plugin.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telescope.plugin.manager.model.PluginConfig;

/**
 * The plugin config in force: the entries by plugin name, the force-disabled names, and the device
 * tag the config file is kept under.
 */
public class PluginDataManager {
    /**
     * Static, so one plugin config holds for the whole process until replaced.
     */
    public static Map<String, PluginConfig> pluginConfigs = new HashMap<>();
    public static List<String> disabledPlugins = new ArrayList<>();
    public static String configTag;
}
