/*
 * Maps one notification record from a JSON response onto fields through Gson. Each @SerializedName
 * gives the exact JSON key, so renaming a Java field is harmless but changing a key string breaks
 * the mapping. Every value, coordinates and dates included, is kept as a String, and any
 * conversion falls to the caller.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("geoFencingID")
    @Expose
    private String geoFencingID;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Latitude and longitude arrive as text, so numeric use needs a parse such as
     * Double.parseDouble, which throws on an empty or malformed string.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("memberID")
    @Expose
    private String memberID;
    @SerializedName("notificationType")
    @Expose
    private String notificationType;
    @SerializedName("placeName")
    @Expose
    private String placeName;
    @SerializedName("userID")
    @Expose
    private String userID;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getGeoFencingID() {
        return geoFencingID;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMemberID() {
        return memberID;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getUserID() {
        return userID;
    }

    public void setCreatedDate( String createdDate ) {
        this.createdDate = createdDate;
    }

    public void setGeoFencingID( String geoFencingID ) {
        this.geoFencingID = geoFencingID;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setLatitude( String latitude ) {
        this.latitude = latitude;
    }

    public void setLongitude( String longitude ) {
        this.longitude = longitude;
    }

    public void setMemberID( String memberID ) {
        this.memberID = memberID;
    }

    public void setNotificationType( String notificationType ) {
        this.notificationType = notificationType;
    }

    public void setPlaceName( String placeName ) {
        this.placeName = placeName;
    }

    public void setUserID( String userID ) {
        this.userID = userID;
    }
}
