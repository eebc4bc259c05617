package com.amap.api.maps.offlinemap;

import android.app.Activity;

/**
 * Stand-in for the AMap SDK's offline-map download screen; its native map data can't run here.
 */
public class OfflineMapActivity extends Activity {
}
