package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's map UI settings: keeps what is set.
 */
public class UiSettings {
    public boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
