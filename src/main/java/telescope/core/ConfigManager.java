package telescope.core;

import telescope.core.config.ApmConfig;

/**
 * Keeps the APM config given at init.
 */
public class ConfigManager {
    /**
     * Static, so there is one config per process; a later init replaces it.
     */
    public static ApmConfig config;

    public static void init(ApmConfig apmConfig) {
        config = apmConfig;
    }
}
