package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's marker image: the resource it was made from.
 */
public class BitmapDescriptor {
    public final int resourceId;

    public BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
