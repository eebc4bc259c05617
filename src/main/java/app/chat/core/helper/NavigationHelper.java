package app.chat.core.helper;

import android.content.Intent;
import android.net.Uri;

import com.talravia.jtchat.base.BaseActivity;

import app.callback2.DialogItemCallback;
import app.ui.ConfigurableDialogFragment;

/**
 * Item callback of the navigation menu of MapActivity: opens route planning from the own place to
 * the target in the map app named by the tapped item (Baidu, AMap or Tencent). Coordinates are
 * AMap's (GCJ-02), so each app is told so.
 */
public class NavigationHelper implements DialogItemCallback<String> {
    public final BaseActivity activity;
    public final double fromLat, fromLon, toLat, toLon;
    public final String fromName, toName;

    public NavigationHelper(BaseActivity activity, double fromLat, double fromLon, String fromName,
                            double toLat, double toLon, String toName) {
        this.activity = activity;
        this.fromLat = fromLat;
        this.fromLon = fromLon;
        this.fromName = fromName;
        this.toLat = toLat;
        this.toLon = toLon;
        this.toName = toName;
    }

    @Override
    public void onItemAction(ConfigurableDialogFragment dialog, int which, String item) {
        // The menu closes first, also when 取消 was tapped.
        dialog.dismiss();
        String uri;
        if ("百度地图".equals(item)) {
            // Place names are URL-encoded because they sit inside the query, and coordinates go in
            // as plain doubles. coord_type=gcj02 tells Baidu the coordinates are AMap's.
            uri = "baidumap://map/direction?origin=latlng:" + fromLat + "," + fromLon + "|name:" + Uri.encode(fromName)
                    + "&destination=latlng:" + toLat + "," + toLon + "|name:" + Uri.encode(toName)
                    + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName();
        } else if ("高德地图".equals(item)) {
            // dev=0 marks the coordinates as already GCJ-02, so AMap does not shift them.
            uri = "amapuri://route/plan/?sourceApplication=" + activity.getPackageName()
                    + "&slat=" + fromLat + "&slon=" + fromLon + "&sname=" + Uri.encode(fromName)
                    + "&dlat=" + toLat + "&dlon=" + toLon + "&dname=" + Uri.encode(toName) + "&dev=0&t=0";
        } else if ("腾讯地图".equals(item)) {
            // Each name comes before its own coordinates, all in the query.
            uri = "qqmap://map/routeplan?type=drive&from=" + Uri.encode(fromName) + "&fromcoord=" + fromLat + "," + fromLon
                    + "&to=" + Uri.encode(toName) + "&tocoord=" + toLat + "," + toLon + "&referer=" + activity.getPackageName();
        } else {
            // 取消
            return;
        }
        // If no app handles the scheme, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
