/*
 * Holds the app settings record that Gson decodes from a server reply. Each JSON key is bound to a
 * field by @SerializedName and exposed through plain getters and setters.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSettings {

    /**
     * Gson matches the JSON key exactly, including case. A key absent from the reply leaves the
     * field null.
     */
    @Expose
    @SerializedName("currentVersion")
    private String currentVersion;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Kept as text even though named as an interval, so callers must parse it; a missing key
     * leaves it null.
     */
    @Expose
    @SerializedName("locationUpdateTimeInterval")
    private String locationUpdateTimeInterval;
    @Expose
    @SerializedName("month")
    private String month;
    @Expose
    @SerializedName("year")
    private String year;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocationUpdateTimeInterval() {
        return locationUpdateTimeInterval;
    }

    public void setLocationUpdateTimeInterval(String locationUpdateTimeInterval) {
        this.locationUpdateTimeInterval = locationUpdateTimeInterval;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
