package app.monitor.core.api.event;

/**
 * An event carrying one number.
 */
public class IntPluginEvent extends PluginEvent {
    public int value;

    public IntPluginEvent(int value) {
        this.value = value;
    }
}
