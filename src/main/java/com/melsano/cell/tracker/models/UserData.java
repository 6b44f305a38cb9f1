/*
 * Carries one user's account record as thirteen String fields, each bound by @SerializedName to
 * its JSON key. It is filled as the nested UserData object when UserDataAll is parsed. Nothing
 * here converts or validates values, so typed data stays text until a caller parses it, and fields
 * absent from the JSON stay null.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("socialLoginType")
    @Expose
    private String socialLoginType;
    @SerializedName("userEmail")
    @Expose
    private String userEmail;
    @SerializedName("userFirebaseId")
    @Expose
    private String userFirebaseId;
    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userParentId")
    @Expose
    private String userParentId;
    @SerializedName("userProfileUrl")
    @Expose
    private String userProfileUrl;
    @SerializedName("userPushToken")
    @Expose
    private String userPushToken;
    @SerializedName("userRefCode")
    @Expose
    private String userRefCode;
    @SerializedName("userRefreshToken")
    @Expose
    private String userRefreshToken;
    /**
     * The speed limit is text, not a number, so comparing it with a double such as memberSpeed
     * needs a parse first. For example, "80" becomes 80.0 via Double.parseDouble, while an empty
     * string throws NumberFormatException.
     */
    @SerializedName("userSpeedLimit")
    @Expose
    private String userSpeedLimit;
    /**
     * userType is a String here, whereas MemberItem keeps memberType as an int, so moving a value
     * between the two needs a conversion such as Integer.parseInt.
     */
    @SerializedName("userType")
    @Expose
    private String userType;

    /**
     * Getters return the stored reference as is, null included, with no defaulting.
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getSocialLoginType() {
        return socialLoginType;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserFirebaseId() {
        return userFirebaseId;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserParentId() {
        return userParentId;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getUserPushToken() {
        return userPushToken;
    }

    public String getUserRefCode() {
        return userRefCode;
    }

    public String getUserRefreshToken() {
        return userRefreshToken;
    }

    public String getUserSpeedLimit() {
        return userSpeedLimit;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Setters overwrite without checks; Gson does not call them when parsing, since it writes
     * fields directly by reflection.
     */
    public void setMobileNumber( String mobileNumber ) {
        this.mobileNumber = mobileNumber;
    }

    public void setSocialLoginType( String socialLoginType ) {
        this.socialLoginType = socialLoginType;
    }

    public void setUserEmail( String userEmail ) {
        this.userEmail = userEmail;
    }

    public void setUserFirebaseId( String userFirebaseId ) {
        this.userFirebaseId = userFirebaseId;
    }

    public void setUserID( String userID ) {
        this.userID = userID;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public void setUserParentId( String userParentId ) {
        this.userParentId = userParentId;
    }

    public void setUserProfileUrl( String userProfileUrl ) {
        this.userProfileUrl = userProfileUrl;
    }

    public void setUserPushToken( String userPushToken ) {
        this.userPushToken = userPushToken;
    }

    public void setUserRefCode( String userRefCode ) {
        this.userRefCode = userRefCode;
    }

    public void setUserRefreshToken( String userRefreshToken ) {
        this.userRefreshToken = userRefreshToken;
    }

    public void setUserSpeedLimit( String userSpeedLimit ) {
        this.userSpeedLimit = userSpeedLimit;
    }

    public void setUserType( String userType ) {
        this.userType = userType;
    }
}
