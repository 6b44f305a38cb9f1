package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

/**
 * One ad entry. adCode, app and id are all Strings, and each may be null if never set.
 */
public class GetAdDatum {

    @a
    @c_2("adCode")
    private String adCode;
    @a
    @c_2("app")
    private String app;
    @a
    @c_2("id")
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
