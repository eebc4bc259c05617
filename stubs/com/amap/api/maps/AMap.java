package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map controller: keeps the camera, the markers, the location style and
 * the listeners the code sets, and tells the camera listener of each move as the map does. The
 * location device is not here, so no fix reaches myLocationChangeListener by itself; a screenshot
 * is the map view drawn into a bitmap.
 */
public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public final MapView mapView;
    public final UiSettings uiSettings = new UiSettings();
    public final List<Marker> markers = new ArrayList<>();
    /** The map opens over Beijing at zoom 10, as the SDK does. */
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    public MyLocationStyle myLocationStyle = new MyLocationStyle();
    public boolean myLocationEnabled;
    public OnMyLocationChangeListener myLocationChangeListener;
    public OnCameraChangeListener cameraChangeListener;
    /**
     * Kept but never called in this stub, as no marker is drawn to tap; the SDK calls it when a
     * marker is tapped.
     */
    public OnMarkerClickListener markerClickListener;

    public AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        // Both callbacks run before moveCamera returns. On the SDK they come later, as the map
        // redraws.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    /** Moves at once: there is no renderer to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Answers later on the main thread with status 1 (drawn), like the SDK. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }
}
