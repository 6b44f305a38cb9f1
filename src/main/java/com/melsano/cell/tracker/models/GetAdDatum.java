/*
 * One ad entry as Gson decodes it, with its code, app and id strings bound to JSON keys and plain
 * accessors.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAdDatum {

    /**
     * All three values stay as received; nothing here validates them or fills in defaults.
     */
    @Expose
    @SerializedName("adCode")
    private String adCode;
    @Expose
    @SerializedName("app")
    private String app;
    @Expose
    @SerializedName("id")
    private String id;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
