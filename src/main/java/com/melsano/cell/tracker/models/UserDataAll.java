/*
 * Wraps the user lookup response: four status strings plus one nested UserData object from the
 * UserData key, so a single Gson parse fills both levels.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDataAll {

    /**
     * ResponseCode is kept as a String, so comparing it with a code needs equals on the text
     * rather than a numeric test.
     */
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
     * Null when the response omits the UserData key or sends null for it, so check it before
     * reading any of its fields.
     */
    @SerializedName("UserData")
    @Expose
    private UserData userData;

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

    public UserData getUserData() {
        return userData;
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

    public void setUserData( UserData userData ) {
        this.userData = userData;
    }
}
