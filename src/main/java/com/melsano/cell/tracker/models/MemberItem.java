/*
 * Holds one member's profile and last reported state as a plain mutable object. It stores identity
 * and display strings, a position as two doubles plus a speed, and integer codes for activity,
 * battery and type. Unlike the other models in this package it has no Gson annotations, so it is
 * filled through its all-argument constructor rather than by JSON mapping. Any field can be
 * overwritten later through its setter. No method checks or converts a value: what goes in is what
 * comes out.
 */
package com.melsano.cell.tracker.models;

public class MemberItem {

    private String memberId;
    private String memberName;
    private String memberProfileUrl;
    /**
     * Kept as text exactly as passed in; nothing here parses it, so its format is whatever the
     * caller supplies.
     */
    private String memberDateAndTime;
    private String memberPushToken;
    private String memberNetwork;
    private double memberLatitude;
    private double memberLongitude;
    private double memberSpeed;
    /**
     * A long whose unit this class does not define; it is stored and returned without conversion.
     */
    private long memberLastChangedProfile;
    private int memberActivity;
    private int memberBattery;
    private int memberType;

    /**
     * Arguments are positional, and latitude, longitude and speed are three adjacent doubles, as
     * activity, battery and type are three adjacent ints. Swapping two of them still compiles and
     * silently stores values in the wrong fields: passing 12.5, 40.1 meant as longitude then
     * latitude sets memberLatitude to 12.5.
     */
    public MemberItem( String memberId, String memberName, String memberProfileUrl,
                       String memberDateAndTime, String memberPushToken, String memberNetwork,
                       double memberLatitude, double memberLongitude, double memberSpeed,
                       long memberLastChangedProfile, int memberActivity, int memberBattery,
                       int memberType ) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberProfileUrl = memberProfileUrl;
        this.memberDateAndTime = memberDateAndTime;
        this.memberPushToken = memberPushToken;
        this.memberNetwork = memberNetwork;
        this.memberLatitude = memberLatitude;
        this.memberLongitude = memberLongitude;
        this.memberSpeed = memberSpeed;
        this.memberLastChangedProfile = memberLastChangedProfile;
        this.memberActivity = memberActivity;
        this.memberBattery = memberBattery;
        this.memberType = memberType;
    }

    public int getMemberActivity() {
        return memberActivity;
    }

    public int getMemberBattery() {
        return memberBattery;
    }

    public String getMemberDateAndTime() {
        return memberDateAndTime;
    }

    public String getMemberId() {
        return memberId;
    }

    public long getMemberLastChangedProfile() {
        return memberLastChangedProfile;
    }

    public double getMemberLatitude() {
        return memberLatitude;
    }

    public double getMemberLongitude() {
        return memberLongitude;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberNetwork() {
        return memberNetwork;
    }

    public String getMemberProfileUrl() {
        return memberProfileUrl;
    }

    public String getMemberPushToken() {
        return memberPushToken;
    }

    public double getMemberSpeed() {
        return memberSpeed;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * Setters change this instance in place, so every holder of the same reference sees the new
     * value.
     */
    public void setMemberActivity(int memberActivity) {
        this.memberActivity = memberActivity;
    }

    public void setMemberBattery(int memberBattery) {
        this.memberBattery = memberBattery;
    }

    public void setMemberDateAndTime(String memberDateAndTime) {
        this.memberDateAndTime = memberDateAndTime;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberLastChangedProfile(long memberLastChangedProfile) {
        this.memberLastChangedProfile = memberLastChangedProfile;
    }

    public void setMemberLatitude(double memberLatitude) {
        this.memberLatitude = memberLatitude;
    }

    public void setMemberLongitude(double memberLongitude) {
        this.memberLongitude = memberLongitude;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberNetwork(String memberNetwork) {
        this.memberNetwork = memberNetwork;
    }

    public void setMemberProfileUrl(String memberProfileUrl) {
        this.memberProfileUrl = memberProfileUrl;
    }

    public void setMemberPushToken(String memberPushToken) {
        this.memberPushToken = memberPushToken;
    }

    public void setMemberSpeed(double memberSpeed) {
        this.memberSpeed = memberSpeed;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
