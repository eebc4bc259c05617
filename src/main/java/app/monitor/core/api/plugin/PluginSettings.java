package app.monitor.core.api.plugin;

/**
 * The host's settings for its plugins (HostImpl.settings); no plugin reads any yet.
 */
public class PluginSettings {
}
