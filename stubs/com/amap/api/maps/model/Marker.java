package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's marker: the options it was added with and its position.
 */
public class Marker {
    public final MarkerOptions options;
    public LatLng position;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
