package com.melsano.cell.tracker.models;

import c.b.d.x.a;
import c.b.d.x.c_2;

/**
 * One member record. Every field is a String, including userSpeedLimit, so numeric use needs
 * parsing and fails on null or non-numeric text.
 */
public class Member {
    @a
    @c_2("createdDate")
    private String createdDate;
    /**
     * id and userId are different fields. Code that matches members must use the same one on both
     * sides.
     */
    @a
    @c_2("id")
    private String id;
    @a
    @c_2("mobileNumber")
    private String mobileNumber;
    @a
    @c_2("notificationSent")
    private String notificationSent;
    @a
    @c_2("notificationType")
    private String notificationType;
    @a
    @c_2("socialLoginType")
    private String socialLoginType;
    @a
    @c_2("userEmail")
    private String userEmail;
    @a
    @c_2("userFirebaseId")
    private String userFirebaseId;
    /**
     * Ids are Strings, so compare them with equals, not ==.
     */
    @a
    @c_2("userId")
    private String userId;
    @a
    @c_2("userName")
    private String userName;
    @a
    @c_2("userParentId")
    private String userParentId;
    @a
    @c_2("userProfileUrl")
    private String userProfileUrl;
    @a
    @c_2("userPushToken")
    private String userPushToken;
    @a
    @c_2("userRefCode")
    private String userRefCode;
    @a
    @c_2("userRefreshToken")
    private String userRefreshToken;
    @a
    @c_2("userSpeedLimit")
    private String userSpeedLimit;
    @a
    @c_2("userType")
    private String userType;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getNotificationSent() {
        return notificationSent;
    }

    public void setNotificationSent(String notificationSent) {
        this.notificationSent = notificationSent;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getSocialLoginType() {
        return socialLoginType;
    }

    public void setSocialLoginType(String socialLoginType) {
        this.socialLoginType = socialLoginType;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserFirebaseId() {
        return userFirebaseId;
    }

    public void setUserFirebaseId(String userFirebaseId) {
        this.userFirebaseId = userFirebaseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserParentId() {
        return userParentId;
    }

    public void setUserParentId(String userParentId) {
        this.userParentId = userParentId;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public String getUserPushToken() {
        return userPushToken;
    }

    public void setUserPushToken(String userPushToken) {
        this.userPushToken = userPushToken;
    }

    public String getUserRefCode() {
        return userRefCode;
    }

    public void setUserRefCode(String userRefCode) {
        this.userRefCode = userRefCode;
    }

    public String getUserRefreshToken() {
        return userRefreshToken;
    }

    public void setUserRefreshToken(String userRefreshToken) {
        this.userRefreshToken = userRefreshToken;
    }

    public String getUserSpeedLimit() {
        return userSpeedLimit;
    }

    public void setUserSpeedLimit(String userSpeedLimit) {
        this.userSpeedLimit = userSpeedLimit;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
