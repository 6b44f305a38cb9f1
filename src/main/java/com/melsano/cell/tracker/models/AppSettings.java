package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

/**
 * Every value, including locationUpdateTimeInterval, is a String. Callers must parse it before
 * numeric use, and that parse fails on null or non-numeric text.
 */
public class AppSettings {

    @a
    @c_2("currentVersion")
    private String currentVersion;
    @a
    @c_2("id")
    private String id;
    @a
    @c_2("locationUpdateTimeInterval")
    private String locationUpdateTimeInterval;
    /**
     * Month and year arrive as two separate strings, not as one date value.
     */
    @a
    @c_2("month")
    private String month;
    @a
    @c_2("year")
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
