package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

import java.util.List;

public class MemberData {

    /**
     * Null until set, so getMembers can return null. Check it before iterating or calling size.
     */
    @a
    @c_2("Members")
    private List<Member> members = null;
    /**
     * ResponseCode and Result are Strings; compare them with equals.
     */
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
