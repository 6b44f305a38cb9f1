/*
 * Wraps Sugar ORM calls for a local store holding one user, one settings row, tracked members,
 * their chats and unlocked features. The user and the settings each live in a single row read with
 * findById at id 1, so every user or settings reader and updater depends on that row existing.
 * When the row is absent, updaters do nothing and readers fall back to defaults such as map type 1
 * or cancel time 5. Members are looked up by MEMBER_ID with a LIMIT 1 query. Most methods catch
 * exceptions and return null, empty strings, false or defaults instead of throwing.
 */
package com.melsano.cell.tracker.utils;

import android.location.Location;

import com.orm.SugarRecord;

import com.melsano.cell.tracker.models.AppSettings;

import dbmodel.Chat;
import dbmodel.FeatureUnlocked;
import dbmodel.Member;
import dbmodel.Settings;
import dbmodel.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each call reads fresh rows, so any instance behaves the same as any other.
 */
public class DatabaseHelper {

    public DatabaseHelper() {

    }


    /**
     * Goes through findUser, so a missing id-1 row or a failed lookup makes this a no-op; the
     * other updateUser setters follow the same pattern, though an exception from save itself is
     * not caught here.
     */
    public void updateUserName(String user_name) {

        User user = findUser();
        if (user != null) {
            user.userName = user_name;
            user.save();
        }
    }

    public void updateUserNetwork(String user_network) {

        User user = findUser();
        if (user != null) {
            user.userNetwork = user_network;
            user.save();
        }
    }

    /**
     * Profile value and its change timestamp are written in one save so they stay in step.
     */
    public void updateUserProfile(String user_profile, long user_profile_changed) {

        User user = findUser();
        if (user != null) {
            user.userProfile = user_profile;
            user.userProfileChanged = user_profile_changed;
            user.save();
        }
    }

    /**
     * Finds the member by id and overwrites the stored fields on that same row, or inserts a new
     * Member when none exists. member_speed_limit is used only on insert; on the update path the
     * stored speed limit and location update interval are left as they are, and
     * updateMemberSpeedLimit and updateMemberLocationUpdateInterval change them afterwards.
     */
    public void upsertMember(String member_id, String member_name,
                             String member_push_token, String member_profile_url,
                             long member_last_changed_profile, int member_battery,
                             int member_activity, int member_type,
                             double member_speed, double member_latitude,
                             double member_longitude, String member_date_and_time,
                             String member_network, int member_speed_limit) {


        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);

            if (members != null && members.size() > 0) {

                // If the stored memberId is null, this call throws, the catch below swallows it
                // and nothing is saved.
                if (members.get(0).memberId.equalsIgnoreCase(member_id)) {

                    members.get(0).memberName = member_name;
                    members.get(0).memberPushToken = member_push_token;
                    members.get(0).memberProfileUrl = member_profile_url;
                    members.get(0).memberLastChangedProfile = member_last_changed_profile;
                    members.get(0).memberBattery = member_battery;
                    members.get(0).memberActivity = member_activity;
                    members.get(0).memberType = member_type;
                    members.get(0).memberSpeed = member_speed;
                    members.get(0).memberLatitude = member_latitude;
                    members.get(0).memberLongitude = member_longitude;
                    members.get(0).memberDateAndTime = member_date_and_time;
                    members.get(0).memberNetwork = member_network;
                    members.get(0).save();

                }

            } else {

                //Insert new member in our local db
                new Member(member_id, member_name, member_profile_url,
                        member_date_and_time, member_push_token,
                        member_network, member_latitude, member_longitude,
                        member_speed, member_last_changed_profile,
                        member_activity, member_battery, member_type,
                        member_speed_limit, false, 10).save();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes at most one row because of LIMIT 1; the member's chats are not touched here, and
     * deleteChatsByMember removes them separately.
     */
    public void deleteMember(String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);

            if (members != null && members.size() > 0) {

                members.get(0).delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes matching chats one at a time, so if one delete throws, the rows already deleted stay
     * deleted and the error is only printed.
     */
    public void deleteChatsByMember(String member_id) {

        List<Chat> messages = null;
        String sql = "SELECT * FROM CHAT WHERE MEMBER_ID = ?";

        try {
            messages = SugarRecord.findWithQuery(Chat.class, sql, member_id);
            if (messages != null && messages.size() > 0) {
                for (Chat chat : messages) {
                    chat.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * featureCode is an int, so concatenating it yields a plain number in the SQL. Any matching
     * row counts as unlocked, and a query error reads as locked.
     */
    public boolean isFeatureUnlocked(int featureCode) {

        List<FeatureUnlocked> features = null;
        String sql = "SELECT * FROM FEATURE_UNLOCKED WHERE FEATURE_CODE = " + featureCode + " LIMIT 1";

        try {
            features = SugarRecord.findWithQuery(FeatureUnlocked.class, sql);
            return (features != null && features.size() > 0);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 1 both when the settings row is missing and when the lookup throws.
     */
    public int getMapType() {

        try {
            Settings settings = SugarRecord.findById(Settings.class, 1);
            if (settings != null) {
                return settings.mapType;
            }
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }

    /**
     * Returns null both when no member matches and on error, so callers must check before
     * dereferencing.
     */
    public Member findMember(String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);

            if ((members != null && members.size() > 0)) {
                return members.get(0);
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing member gives an empty string rather than null; a stored null name is still
     * returned as null.
     */
    public String getMemberName(String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);

            if ((members != null && members.size() > 0)) {
                return members.get(0).memberName;
            }

            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public String getMemberPushToken(String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);

            if ((members != null && members.size() > 0)) {
                return members.get(0).memberPushToken;
            }

            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null on failure, which callers must tell apart from an empty list meaning no
     * members.
     */
    public List<Member> listMembers() {
        try {
            return SugarRecord.listAll(Member.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts from an empty list so that a thrown query still yields an empty list; if
     * findWithQuery itself returns null, null is returned.
     */
    public List<Chat> findChatsByMember(String member_id) {

        String sql;
        List<Chat> messages = new ArrayList<>();

        try {
            sql = "SELECT * FROM CHAT WHERE MEMBER_ID = ?";
            messages = SugarRecord.findWithQuery(Chat.class, sql, member_id);
            if (messages != null) {
                messages.size();
            }
        } catch (Exception ignored) {
        }

        return messages;
    }

    /**
     * Falls back to 5 when the settings row is missing or the lookup fails.
     */
    public int getPanicAlarmCancelTime() {
        try {
            Settings settings = SugarRecord.findById(Settings.class, 1);
            if (settings != null) {
                return settings.panicAlarmCancelTime;
            }
        } catch (Exception e) {
            return 5;
        }
        return 5;
    }

    /**
     * Null means either no settings row yet or a lookup failure; saveSettings is what creates the
     * row.
     */
    public Settings getSettings() {

        try {
            return SugarRecord.findById(Settings.class, 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every user setter that uses this gets null for both a missing row and an exception, and
     * treats the two the same.
     */
    public User findUser() {
        try {
            User user = SugarRecord.findById(User.class, 1);
            if (user != null) {
                return user;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 0 stands for the no-user case as well as for any stored type 0.
     */
    public int getUserType() {
        User user = findUser();
        if (user != null) {
            return user.userType;
        }
        return 0;
    }

    /**
     * No user row reads as logged out.
     */
    public boolean isUserLoggedIn() {
        try {
            User user = SugarRecord.findById(User.class, 1);
            if (user != null) {
                return user.isLoggedIn;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Inserts only when no row exists, so repeated calls keep the first unlock timestamp and never
     * add duplicates.
     */
    public void unlockFeature(int featureCode) {

        List<FeatureUnlocked> features = null;
        String sql = "SELECT * FROM FEATURE_UNLOCKED WHERE FEATURE_CODE = " + featureCode + " LIMIT 1";

        try {
            features = SugarRecord.findWithQuery(FeatureUnlocked.class, sql);

            if (features != null && features.size() > 0) {

            } else {

                FeatureUnlocked feature = new FeatureUnlocked(featureCode, System.currentTimeMillis());
                feature.save();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Changes only the interval field; an unknown member id leaves everything unchanged.
     */
    public void updateMemberLocationUpdateInterval(int member_location_interval, String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);
            if (members != null && members.size() > 0) {
                if (members.get(0).memberId.equalsIgnoreCase(member_id)) {

                    members.get(0).memberLocationUpdateInterval = member_location_interval;
                    members.get(0).save();
                }
            }

        } catch (Exception ignored) {
        }
    }

    public void updateMemberSpeedLimit(int member_speed_limit, String member_id) {

        List<Member> members = null;
        String sql = "SELECT * FROM MEMBER WHERE MEMBER_ID = ? LIMIT 1";

        try {
            members = SugarRecord.findWithQuery(Member.class, sql, member_id);
            if (members != null && members.size() > 0) {
                if (members.get(0).memberId.equalsIgnoreCase(member_id)) {

                    members.get(0).memberSpeedLimit = member_speed_limit;
                    members.get(0).save();
                }
            }

        } catch (Exception ignored) {
        }
    }

    public void updatePanicAlarmCancelTime(int panicAlarmCancelTime) {
        try {
            Settings settings = SugarRecord.findById(Settings.class, 1);
            if (settings != null) {
                settings.panicAlarmCancelTime = panicAlarmCancelTime;
                settings.save();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A limit of 0 is ignored, keeping the previous value; for example, passing 0 after 80 leaves
     * 80 stored.
     */
    public void updateUserSpeedLimit(int userSpeedLimit) {

        try {
            User user = SugarRecord.findById(User.class, 1);

            if (user != null && userSpeedLimit != 0) {
                user.userSpeedLimit = userSpeedLimit;
                user.save();

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Zero is rejected before any database access, so the stored interval survives a 0 argument.
     */
    public void updateLocationUpdateTimeInterval(int interval) {
        if (interval != 0) {
            try {
                Settings settings = SugarRecord.findById(Settings.class, 1);
                if (settings != null) {
                    settings.locationUpdateTimeInterval = interval;
                    settings.save();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void updateMapType(int type) {
        try {
            Settings settings = SugarRecord.findById(Settings.class, 1);
            if (settings != null) {
                settings.mapType = type;
                settings.save();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With appSettings present, the settings row is created from the parsed strings, or on update
     * only the version, month and year change, so an existing location interval is kept. With
     * appSettings null, fixed values are used for a new row, or an existing row has its interval
     * set to 10 and its version set to 74.
     */
    public void saveSettings(AppSettings appSettings) {

        try {
            Settings settings;

            if (appSettings != null) {

                settings = SugarRecord.findById(Settings.class, 1);

                if (settings == null) {

                    // Parsing happens before save, so a value like "abc" throws
                    // NumberFormatException, the outer catch swallows it, and no row is written;
                    // "15" becomes 15.
                    int locationTimeInterval = Integer.parseInt(appSettings.getLocationUpdateTimeInterval());

                    settings = new Settings(true, Integer.parseInt(appSettings.getCurrentVersion()),
                            5, 1, locationTimeInterval, Double.parseDouble(appSettings.getMonth()),
                            Double.parseDouble(appSettings.getYear()));
                } else {

                    settings.currentVersion = Integer.parseInt(appSettings.getCurrentVersion());
                    settings.month = Double.parseDouble(appSettings.getMonth());
                    settings.year = Double.parseDouble(appSettings.getYear());
                }

                settings.save();
            } else {

                settings = SugarRecord.findById(Settings.class, 1);

                if (settings == null) {

                    settings = new Settings(true, 74, 5, 1, 10,
                            3.99, 39.99);
                } else {
                    settings.locationUpdateTimeInterval = 10;
                    settings.currentVersion = 74;
                }
                settings.save();
            }
        } catch (Exception e) {
        }
    }

    public void updateUserActivity(int user_activity) {
        User user = findUser();
        if (user != null) {
            user.userActivity = user_activity;
            user.save();
        }
    }

    public void updateUserBattery(int user_battery) {
        User user = findUser();
        if (user != null) {
            user.userBattery = user_battery;
            user.save();
        }
    }

    /**
     * Saves only when the user exists, the location is non-null and TrackerUtils.isNotEmpty
     * accepts the date, so the latitude, longitude and timestamp are always updated together.
     */
    public void updateUserLastLocation(Location location, String user_last_date) {

        try {

            User user = SugarRecord.findById(User.class, 1);
            if (user != null && location != null && TrackerUtils.isNotEmpty(user_last_date)) {

                user.userLastLatitude = location.getLatitude();
                user.userLastLongitude = location.getLongitude();
                user.userLastDateTime = user_last_date;
                user.save();
            }
        } catch (Exception e) {
        }
    }
}
