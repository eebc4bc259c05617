/*
 * Abstract base for offline-map components tied to an OfflineMapActivity. Lifecycle hooks default
 * to no-ops and isEnabled defaults to true, while subclasses must supply bindView and setup.
 */
package app.map.base;

import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class OfflineMapBase {
    /**
     * While this is null, dpToPx skips scaling.
     */
    public OfflineMapActivity activity = null;

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Scales by densityDpi/160 and rounds half up, so 10 at 480 dpi gives 30.5, which becomes 30.
     * Without an activity the input is truncated unscaled.
     */
    public int dpToPx(float f) {
        OfflineMapActivity offlineMapActivity = this.activity;
        if (offlineMapActivity != null) {
            return (int) ((f * (((float) offlineMapActivity.getResources().getDisplayMetrics().densityDpi) / 160.0f)) + 0.5f);
        }
        return (int) f;
    }

    public abstract void bindView(View view);

    public abstract void setup();
}
