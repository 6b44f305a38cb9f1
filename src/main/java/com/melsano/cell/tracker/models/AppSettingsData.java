package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope for the app settings answer: the four capitalised header keys and one AppSettings object,
 * which is null when the "AppSettings" key is absent.
 */
public class AppSettingsData {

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
    @SerializedName("AppSettings")
    @Expose
    private AppSettings appSettings;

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

    public AppSettings getAppSettings() {
        return appSettings;
    }
}
