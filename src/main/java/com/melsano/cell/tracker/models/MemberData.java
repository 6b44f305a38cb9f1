/*
 * Envelope for a member list reply, carrying a list of Member records together with the response
 * code, message, result and time zone strings.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberData {

    /**
     * Null until Gson finds a Members key, while an empty JSON array yields an empty list. An
     * empty family and a missing key therefore look different to callers.
     */
    @Expose
    @SerializedName("Members")
    private List<Member> members = null;
    @Expose
    @SerializedName("ResponseCode")
    private String responseCode;
    @Expose
    @SerializedName("ResponseMsg")
    private String responseMsg;
    @Expose
    @SerializedName("Result")
    private String result;
    /**
     * The time zone arrives as a raw string and is not converted here.
     */
    @Expose
    @SerializedName("TimeZone")
    private String timeZone;

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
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
