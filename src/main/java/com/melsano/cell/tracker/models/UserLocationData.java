/*
 * Wraps a location response: the common status strings plus a UserLocation array that Gson
 * converts element by element into a list of UserLocation objects.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserLocationData {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("Result")
    @Expose
    private String result;
    @SerializedName("TimeZone")
    @Expose
    private String timeZone;
    /**
     * Null until set, and also when the JSON has no UserLocation key or a null one. An empty array
     * instead yields an empty list, so null and empty mean different things to a caller.
     */
    @SerializedName("UserLocation")
    @Expose
    private List<UserLocation> userLocation = null;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getResult() {
        return result;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the list Gson built, not a copy, so changes made through it alter this object.
     */
    public List<UserLocation> getUserLocation() {
        return userLocation;
    }

    public void setResponseCode( String responseCode ) {
        this.responseCode = responseCode;
    }

    public void setResponseMsg( String responseMsg ) {
        this.responseMsg = responseMsg;
    }

    public void setResult( String result ) {
        this.result = result;
    }

    public void setTimeZone( String timeZone ) {
        this.timeZone = timeZone;
    }

    public void setUserLocation( List<UserLocation> userLocation ) {
        this.userLocation = userLocation;
    }
}
