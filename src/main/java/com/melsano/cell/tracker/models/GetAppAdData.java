/*
 * Envelope for an ad data reply. It pairs a list of GetAdDatum entries with the same response
 * code, message, result and time zone strings used by the other reply envelopes.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAppAdData {

    /**
     * The key is GetAdData. If it is absent the list stays null, so callers need a null check
     * before reading entries.
     */
    @Expose
    @SerializedName("GetAdData")
    private List<GetAdDatum> getAdData = null;
    /**
     * ResponseCode is kept as a string, so comparisons against expected codes must be string
     * comparisons.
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
