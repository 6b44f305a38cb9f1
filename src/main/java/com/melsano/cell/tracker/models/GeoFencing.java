/*
 * Describes one geofenced place as Gson decodes it from the server: position, radius, monitoring
 * window and owning user and member, all kept as strings, plus a boolean checked flag. Fields are
 * bound to JSON keys by @SerializedName and reached through getters and setters that do no checks
 * or conversions.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoFencing {

    @Expose
    @SerializedName("createdDate")
    private String createdDate;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Latitude and longitude stay as text, so code that draws or compares positions must parse
     * them. A malformed or missing value surfaces only at that parse.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("memberID")
    private String memberID;
    /**
     * Monitoring start and end are stored as received, with no format check and no check that one
     * comes before the other.
     */
    @Expose
    @SerializedName("monitoringEnd")
    private String monitoringEnd;
    @Expose
    @SerializedName("monitoringStart")
    private String monitoringStart;
    @Expose
    @SerializedName("placeMonitoringDay")
    private String placeMonitoringDay;
    @Expose
    @SerializedName("placeName")
    private String placeName;
    /**
     * Stored as text like the coordinates, so it must be parsed before any numeric use.
     */
    @Expose
    @SerializedName("placeRadius")
    private String placeRadius;
    @Expose
    @SerializedName("userID")
    private String userID;
    @Expose
    @SerializedName("userNotify")
    private String userNotify;
   /**
    * Unlike the other fields this is a primitive boolean, so a reply without the key leaves it
    * false rather than null.
    */
   @Expose
    @SerializedName("isChecked")
    private boolean isChecked;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getMonitoringEnd() {
        return monitoringEnd;
    }

    public void setMonitoringEnd(String monitoringEnd) {
        this.monitoringEnd = monitoringEnd;
    }

    public String getMonitoringStart() {
        return monitoringStart;
    }

    public void setMonitoringStart(String monitoringStart) {
        this.monitoringStart = monitoringStart;
    }

    public String getPlaceMonitoringDay() {
        return placeMonitoringDay;
    }

    public void setPlaceMonitoringDay(String placeMonitoringDay) {
        this.placeMonitoringDay = placeMonitoringDay;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceRadius() {
        return placeRadius;
    }

    public void setPlaceRadius(String placeRadius) {
        this.placeRadius = placeRadius;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserNotify() {
        return userNotify;
    }

    public void setUserNotify(String userNotify) {
        this.userNotify = userNotify;
    }

    /**
     * The getter is named isChecked and the setter setChecked, the JavaBeans form for a boolean.
     * Gson ignores both and sets the field directly.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
