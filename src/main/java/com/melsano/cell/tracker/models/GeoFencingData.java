/*
 * Envelope for a geofence reply: a list of GeoFencing entries plus the response code, message,
 * result and time zone strings the server sends alongside it.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeoFencingData {

    /**
     * Starts null and stays null when the reply has no GeoFencing key, so callers must check
     * before iterating. An empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("GeoFencing")
    private List<GeoFencing> geoFencing = null;
    /**
     * Key names here are capitalised and must match the reply exactly.
     */
    @Expose
    @SerializedName("ResponseCode")
    private String responseCode;
    @Expose
    @SerializedName("ResponseMsg")
    private String responseMsg;
    @Expose
    @SerializedName("Result")
    private String result;
    @Expose
    @SerializedName("TimeZone")
    private String timeZone;

    public List<GeoFencing> getGeoFencing() {
        return geoFencing;
    }

    public void setGeoFencing(List<GeoFencing> geoFencing) {
        this.geoFencing = geoFencing;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

}
