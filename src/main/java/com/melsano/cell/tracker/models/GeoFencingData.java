package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

import java.util.List;

public class GeoFencingData {

    /**
     * Starts as null and stays null unless set, so getGeoFencing can return null. Check it before
     * iterating.
     */
    @a
    @c_2("GeoFencing")
    private List<GeoFencing> geoFencing = null;
    /**
     * The response code is a String, so compare it with equals, not as a number.
     */
    @a
    @c_2("ResponseCode")
    private String responseCode;
    @a
    @c_2("ResponseMsg")
    private String responseMsg;
    @a
    @c_2("Result")
    private String result;
    @a
    @c_2("TimeZone")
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
