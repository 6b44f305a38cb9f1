/*
 * Holds one tracked member's profile, position, speed, battery and chat state as a Sugar ORM
 * record. Fields are filled either one by one after the empty constructor, which Sugar ORM uses
 * when loading rows, or all at once through the sixteen-argument constructor.
 */
package dbmodel;

import com.orm.SugarRecord;

public class Member extends SugarRecord {
    public String memberId;
    public String memberName;
    public String memberProfileUrl;
    public String memberDateAndTime;
    public String memberPushToken;
    public String memberNetwork;
    public double memberLatitude;
    public double memberLongitude;
    public double memberSpeed;
    public long memberLastChangedProfile;
    public int memberActivity;
    public int memberBattery;
    public int memberType;
    public int memberSpeedLimit;
    public boolean isNewChatAvailable;
    public int memberLocationUpdateInterval;

    public Member() {

    }

    /**
     * Arguments follow field order exactly. Several neighbours share a type, such as latitude and
     * longitude, or the int activity, battery, type and speed limit, so a swapped pair still
     * compiles and is stored in the wrong columns.
     */
    public Member(String memberId, String memberName, String memberProfileUrl, String memberDateAndTime, String memberPushToken,
                  String memberNetwork, double memberLatitude, double memberLongitude, double memberSpeed,
                  long memberLastChangedProfile, int memberActivity, int memberBattery, int memberType,
                  int memberSpeedLimit, boolean isNewChatAvailable, int memberLocationUpdateInterval) {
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
        this.memberSpeedLimit = memberSpeedLimit;
        this.isNewChatAvailable = isNewChatAvailable;
        this.memberLocationUpdateInterval = memberLocationUpdateInterval;
    }
}
