package app.monitor.core.api.event;

/**
 * An event the host hands to the plugins subscribed to its id.
 */
public class PluginEvent {
}
