package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AMap SDK's location fix: a platform Location with the place names the location
 * service adds. The location device is not here, so only code that makes one has one.
 */
public class AMapLocation extends Location {
    public String city;
    public String address;
    public String aoiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    /** The fix as JSON, under the SDK's key names. */
    public JSONObject toJson(int type) {
        JSONObject json = new JSONObject();
        try {
            // type is ignored in this stub; the SDK's toJson uses it to choose which fields go in.
            json.put("city", city).put("aoiname", aoiName).put("address", address)
                    .put("lat", getLatitude()).put("lon", getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
