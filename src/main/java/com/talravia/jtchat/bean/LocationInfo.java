/*
 * Holds a place as city, area name, address, latitude and longitude. It is built either from an
 * AMap location fix or from a POI search item, and is serializable so it can be passed between
 * components. toString writes the five fields as a JSON-style object string.
 */
package com.talravia.jtchat.bean;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public String city;
    public String aoiname;
    public String address;
    public double lon;
    public double lat;

    public String getAddress() {
        return address;
    }

    public String getAoiname() {
        return aoiname;
    }

    public String getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAoiname(String aoiname) {
        this.aoiname = aoiname;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public static LocationInfo convert(AMapLocation data) {
        // Serializes the fix with toJson(1) and lets Gson fill only the fields whose JSON keys
        // match city, aoiname, address, lon and lat. Other keys are ignored, and any field without
        // a matching key stays null or 0.
        return new Gson().fromJson(data.toJson(1).toString(), LocationInfo.class);
    }

    public static LocationInfo convert(PoiItem data) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLat(data.getLatLonPoint().getLatitude());
        locationInfo.setLon(data.getLatLonPoint().getLongitude());
        locationInfo.setAoiname(data.getTitle());
        // Joins province, city, district and snippet with no separator, and city itself stays null
        // for items built this way. A null part shows up as the text null inside the address.
        locationInfo.setAddress(data.getProvinceName() + data.getCityName() + data.getAdName() + data.getSnippet());
        return locationInfo;
    }

    @Override
    public String toString() {
        // A null string field is written as the word null inside quotes, e.g. "city":"null". lon
        // and lat are written as bare numbers.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"city\":\"")
                .append(city).append('\"');
        sb.append(", \"aoiname\":\"").append(aoiname).append('\"');
        sb.append(", \"address\":\"").append(address).append('\"');
        sb.append(", \"lon\":").append(lon);
        sb.append(", \"lat\":").append(lat);
        sb.append('}');
        return sb.toString();
    }
}
