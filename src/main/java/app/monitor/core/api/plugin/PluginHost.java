package app.monitor.core.api.plugin;

/**
 * What a plugin is created with; the telescope host is telescope.plugin.manager.HostImpl.
 */
public interface PluginHost {
}
