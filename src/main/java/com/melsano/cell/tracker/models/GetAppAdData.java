package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

import java.util.List;

public class GetAppAdData {

    /**
     * Null until set, so getGetAdData can return null rather than an empty list.
     */
    @a
    @c_2("GetAdData")
    private List<GetAdDatum> getAdData = null;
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

    /**
     * The doubled "Get" comes from the getter prefix added to the field name getAdData.
     */
    public List<GetAdDatum> getGetAdData() {
        return getAdData;
    }

    public void setGetAdData(List<GetAdDatum> getAdData) {
        this.getAdData = getAdData;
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
