package app.monitor.core.api.event;

/**
 * Event 2: state 1 switches the plugins' work off (the app went to the background), state 2 on.
 */
public class SwitchPluginEvent extends PluginEvent {
    public int state;

    public SwitchPluginEvent(int state) {
        this.state = state;
    }
}
