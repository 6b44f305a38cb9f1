/*
 * Holds the signed-in user's identity, login state, contact details, last known position and
 * device status as a Sugar ORM record. Sugar ORM derives each column name from the field name, so
 * renaming a field such as firbaseUID changes which column is read and written. The empty
 * constructor lets the ORM create instances when loading rows, and the long constructor sets all
 * twenty-three fields in declaration order.
 */
package dbmodel;

import com.orm.SugarRecord;

public class User extends SugarRecord {
    public String firbaseUID;
    public String appUID;
    public String userName;
    public String userEmail;
    public String userLastDateTime;
    public String userLastAddress;
    public String userMobile;
    public String userProfile;
    public String userLoginType;
    public boolean isLoggedIn;
    public boolean isUserPro;
    public int userType;
    public int userBattery;
    public double userSpeed;
    /**
     * Member.memberSpeedLimit is an int while this limit is a double, so copying from Member
     * widens freely but copying back needs an explicit cast.
     */
    public double userSpeedLimit;
    public double userLastLatitude;
    public double userLastLongitude;
    public long userProfileChanged;
    public String userParentId;
    public String userNetwork;
    public int userActivity;
    public String userRefreshToken;
    public String userRefCode;

    public User() {
    }

    /**
     * Several adjacent parameters share a type, so argument order is checked only by position.
     */
    public User(String firbaseUID, String appUID, String userName, String userEmail, String userLastDateTime,
                 String userLastAddress, String userMobile, String userProfile, String userLoginType, boolean isLoggedIn,
                 boolean isUserPro, int userType, int userBattery, double userSpeed, double userSpeedLimit,
                 double userLastLatitude, double userLastLongitude, long userProfileChanged, String userParentId,
                 String userNetwork, int userActivity, String userRefreshToken, String userRefCode) {
        this.firbaseUID = firbaseUID;
        this.appUID = appUID;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userLastDateTime = userLastDateTime;
        this.userLastAddress = userLastAddress;
        this.userMobile = userMobile;
        this.userProfile = userProfile;
        this.userLoginType = userLoginType;
        this.isLoggedIn = isLoggedIn;
        this.isUserPro = isUserPro;
        this.userType = userType;
        this.userBattery = userBattery;
        this.userSpeed = userSpeed;
        this.userSpeedLimit = userSpeedLimit;
        this.userLastLatitude = userLastLatitude;
        this.userLastLongitude = userLastLongitude;
        this.userProfileChanged = userProfileChanged;
        this.userParentId = userParentId;
        this.userNetwork = userNetwork;
        this.userActivity = userActivity;
        this.userRefreshToken = userRefreshToken;
        this.userRefCode = userRefCode;
    }
}
