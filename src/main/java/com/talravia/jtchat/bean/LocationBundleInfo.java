/*
 * Copies a location result delivered in an Android Bundle into plain public fields, one field per
 * key, so that it can be read through getters. convert reads each key with the Bundle getter that
 * matches the field's type. An absent number key gives 0, and an absent string key gives null.
 * Keys differ by letter case, so adcode and AdCode, and citycode and CityCode, are separate fields
 * read from separate keys. errorCode and errorInfo are copied like the rest and are never checked
 * here, so a failed fix still yields an object holding whatever other keys the Bundle had.
 */
package com.talravia.jtchat.bean;

import android.os.Bundle;

public class LocationBundleInfo {
    /**
     * Field names match the Bundle keys exactly, capitals included; that is how convert pairs each
     * key with its field.
     */
    public float Accuracy;
    public String Street;
    public String Country;
    /**
     * The lower-case adcode and citycode fields are distinct from AdCode and CityCode. Each is
     * filled only from its own key, and neither is ever copied from the other.
     */
    public String adcode;
    public String citycode;
    public String CityCode;
    public String Province;
    public int locationType;
    public String City;
    public String desc;
    public String Floor;
    public String District;
    public float Speed;
    public int errorCode;
    public String errorInfo;
    public String Address;
    public String AoiName;
    public String PoiName;
    public float Bearing;
    public String BuildingId;
    public String StreetNum;
    public String AdCode;
    public double Altitude;

    public static LocationBundleInfo convert(Bundle bundle) {
        // A null bundle makes the first getFloat call throw a NullPointerException, so no object
        // is returned.
        LocationBundleInfo locationBundleInfo = new LocationBundleInfo();
        // 获取定位精度，默认值为0.0f
        locationBundleInfo.setAccuracy(bundle.getFloat("Accuracy"));
        locationBundleInfo.setStreet(bundle.getString("Street"));
        locationBundleInfo.setCountry(bundle.getString("Country"));
        locationBundleInfo.setAdcode(bundle.getString("adcode"));
        locationBundleInfo.setCitycode(bundle.getString("citycode"));
        locationBundleInfo.setCityCode(bundle.getString("CityCode"));
        locationBundleInfo.setProvince(bundle.getString("Province"));
        // locationType is 0 when the key is absent, which cannot be told apart from a stored 0.
        locationBundleInfo.setLocationType(bundle.getInt("locationType"));
        locationBundleInfo.setCity(bundle.getString("City"));
        locationBundleInfo.setDesc(bundle.getString("desc"));
        locationBundleInfo.setFloor(bundle.getString("Floor"));
        // Bundle getters return the default when a key holds another type. For example, Speed
        // stored as a double reads here as 0.0f rather than failing.
        locationBundleInfo.setSpeed(bundle.getFloat("Speed"));
        // 获取错误码，默认为0
        locationBundleInfo.setErrorCode(bundle.getInt("errorCode"));
        // errorInfo is null when the key is absent, even when errorCode holds a nonzero value.
        locationBundleInfo.setErrorInfo(bundle.getString("errorInfo"));
        locationBundleInfo.setDistrict(bundle.getString("District"));
        locationBundleInfo.setAddress(bundle.getString("Address"));

        // 获取当前定位点的AOI信息
        locationBundleInfo.setAoiName(bundle.getString("AoiName"));

        locationBundleInfo.setPoiName(bundle.getString("PoiName"));
        locationBundleInfo.setBearing(bundle.getFloat("Bearing"));
        locationBundleInfo.setBuildingId(bundle.getString("BuildingId"));
        locationBundleInfo.setStreetNum(bundle.getString("StreetNum"));
        locationBundleInfo.setAdCode(bundle.getString("AdCode"));
        // Altitude is read as a double, unlike the float accuracy, speed and bearing, so it must
        // have been put in the Bundle as a double to be seen.
        locationBundleInfo.setAltitude(bundle.getDouble("Altitude"));
        return locationBundleInfo;
    }

    public float getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(float accuracy) {
        Accuracy = accuracy;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String cityCode) {
        CityCode = cityCode;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFloor() {
        return Floor;
    }

    public void setFloor(String floor) {
        Floor = floor;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public float getSpeed() {
        return Speed;
    }

    public void setSpeed(float speed) {
        Speed = speed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAoiName() {
        return AoiName;
    }

    public void setAoiName(String aoiName) {
        AoiName = aoiName;
    }

    public String getPoiName() {
        return PoiName;
    }

    public void setPoiName(String poiName) {
        PoiName = poiName;
    }

    public float getBearing() {
        return Bearing;
    }

    public void setBearing(float bearing) {
        Bearing = bearing;
    }

    public String getBuildingId() {
        return BuildingId;
    }

    public void setBuildingId(String buildingId) {
        BuildingId = buildingId;
    }

    public String getStreetNum() {
        return StreetNum;
    }

    public void setStreetNum(String streetNum) {
        StreetNum = streetNum;
    }

    public String getAdCode() {
        return AdCode;
    }

    public void setAdCode(String adCode) {
        AdCode = adCode;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }
}
