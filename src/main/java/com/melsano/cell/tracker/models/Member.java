/*
 * Holds one family member record as Gson decodes it from the server: identity, contact, login,
 * token and settings values, each a string bound to a JSON key by @SerializedName. Getters and
 * setters pass values through unchanged, so any parsing or checking of these strings happens in
 * the calling code.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Member {
    @Expose
    @SerializedName("createdDate")
    private String createdDate;
    /**
     * Two identifiers exist, id and userId, each filled from its own JSON key. They are separate
     * fields and are not kept in step here.
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * The mobile number is text, so leading zeros and a plus sign survive decoding.
     */
    @Expose
    @SerializedName("mobileNumber")
    private String mobileNumber;
    /**
     * Notification values are text, not booleans, so callers compare the string values themselves.
     */
    @Expose
    @SerializedName("notificationSent")
    private String notificationSent;
    @Expose
    @SerializedName("notificationType")
    private String notificationType;
    @Expose
    @SerializedName("socialLoginType")
    private String socialLoginType;
    @Expose
    @SerializedName("userEmail")
    private String userEmail;
    /**
     * Token and device identifiers arrive as opaque strings and are stored exactly as received.
     */
    @Expose
    @SerializedName("userFirebaseId")
    private String userFirebaseId;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("userName")
    private String userName;
    /**
     * Stored as received; nothing here resolves it to another record.
     */
    @Expose
    @SerializedName("userParentId")
    private String userParentId;
    /**
     * The profile URL is kept as a string with no parsing. An empty or missing value reaches
     * callers as empty or null.
     */
    @Expose
    @SerializedName("userProfileUrl")
    private String userProfileUrl;
    @Expose
    @SerializedName("userPushToken")
    private String userPushToken;
    @Expose
    @SerializedName("userRefCode")
    private String userRefCode;
    @Expose
    @SerializedName("userRefreshToken")
    private String userRefreshToken;
    /**
     * The speed limit is a string. A caller that compares it with a measured speed must parse it
     * first and handle a null or non-numeric value.
     */
    @Expose
    @SerializedName("userSpeedLimit")
    private String userSpeedLimit;
    /**
     * userType and socialLoginType are free text, and this class accepts any value for them,
     * including null.
     */
    @Expose
    @SerializedName("userType")
    private String userType;

    /**
     * Accessors are plain field reads and writes, so a setter call changes only this in-memory
     * object, not the server record.
     */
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
