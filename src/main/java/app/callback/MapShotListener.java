/*
 * Handles AMap screenshots taken by MapActivity and turns them into the picked location result.
 * Each bitmap is written as a PNG to ChatHelper's mapshot path. A nonzero status returns a
 * LocationInfo and the file path to the caller and closes the screen. A zero status deletes the
 * file and schedules takeScreenShot again after one second with retryCount plus one. A null bitmap
 * or any exception only dismisses the dialog.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.PoiItem;
import com.talravia.jtchat.activity.MapActivity;
import com.talravia.jtchat.bean.LocationInfo;

import app.chat.helper.ChatHelper;

import java.io.File;
import java.io.FileOutputStream;

public class MapShotListener implements AMap.OnMapScreenShotListener {

    public final MapActivity activity;
    /**
     * Number of screenshot attempts so far; each retry passes it on plus one.
     */
    public final int retryCount;

    public MapShotListener(MapActivity activity, int retryCount) {
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        // Without a bitmap the dialog closes and the screen stays open with no result.
        if (bitmap == null) {
            activity.dismissDialog();
            return;
        }
        try {
            File mapFile = new File(ChatHelper.getMapshotPath());
            // The parent directory is created if needed, so the FileOutputStream below can open
            // the file.
            if (!mapFile.getParentFile().exists()) {
                mapFile.getParentFile().mkdirs();
            }
            FileOutputStream os = new FileOutputStream(mapFile);
            boolean compressSuc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            if (i != 0) {
                // A result is returned only if PNG compression succeeded and at least one POI is
                // listed. Otherwise the dialog closes but the activity stays open.
                if (compressSuc && activity.poiAdapter.getDataCount() != 0) {
                    LocationInfo info = LocationInfo.convert((PoiItem) activity.poiAdapter.getItem(0));
                    // The first POI gives the place details, but its coordinates are replaced by
                    // the centre marker's position.
                    info.setLat(activity.centerMarker.getPosition().latitude);
                    info.setLon(activity.centerMarker.getPosition().longitude);
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtra("locationInfo", info).putExtra("mapShot", mapFile.getPath()));
                    activity.finish();
                }
                activity.dismissDialog();
            } else {
                if (mapFile.exists()) {
                    mapFile.delete();
                }
                // the map was not fully rendered yet, take the screenshot again a second later
                ChatHelper.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MapActivity.takeScreenShot(activity, retryCount + 1);
                    }
                }, 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissDialog();
        }
    }
}
