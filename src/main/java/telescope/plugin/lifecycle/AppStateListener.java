package telescope.plugin.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.monitor.core.api.event.SwitchPluginEvent;
import telescope.plugin.manager.PluginManager;

/**
 * Follows the app between foreground and background by its started activities and tells the
 * plugins through the host: event 2 with state 1 when the last activity stops, and state 2 when
 * one starts again.
 */
public class AppStateListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Lifecycle callbacks come on the main thread, so this counter needs no lock.
     */
    public int startedCount;
    public boolean background;

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts are counted, not resumes: when one activity opens another, the new one starts
        // before the old one stops, so the count stays above 0.
        startedCount++;
        // Only a return from the background restarts; the plugins start running at init.
        if (startedCount == 1 && background) {
            background = false;
            PluginManager.host.dispatch(2, new SwitchPluginEvent(2));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Reaching 0 means no activity of the app is visible.
        if (startedCount == 0) {
            background = true;
            PluginManager.host.dispatch(2, new SwitchPluginEvent(1));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
