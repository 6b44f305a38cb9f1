/*
 * Wraps a notification list response: the status strings ResponseCode, ResponseMsg, Result and
 * TimeZone sit beside a Notifications array, which Gson turns into a list of Notification objects.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsData {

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
     * Starts as null and stays null when the response has no Notifications key or sends null for
     * it, so callers must check for null before iterating; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("Notifications")
    @Expose
    private List<Notification> notifications = null;

    public List<Notification> getNotifications() {
        return notifications;
    }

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

    public void setNotifications( List<Notification> notifications ) {
        this.notifications = notifications;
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
}
