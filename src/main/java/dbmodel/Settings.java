/*
 * Keeps app-wide preferences as one Sugar ORM record, including the notification switch, map type,
 * panic alarm cancel time and location update interval.
 */
package dbmodel;

import com.orm.SugarRecord;

public class Settings extends SugarRecord {
    public boolean isNotificationEnabled;
    public int currentVersion;
    public int panicAlarmCancelTime;
    public int mapType;
    public int locationUpdateTimeInterval;
    public double month;
    public double year;

    public Settings() {
    }
    /**
     * The boolean and four ints come first, then month and year; those two are doubles, so int
     * arguments widen to double without complaint.
     */
    public Settings(boolean isNotificationEnabled, int currentVersion, int panicAlarmCancelTime
            , int mapType, int locationUpdateTimeInterval, double month, double year) {
        this.isNotificationEnabled = isNotificationEnabled;
        this.currentVersion = currentVersion;
        this.panicAlarmCancelTime = panicAlarmCancelTime;
        this.mapType = mapType;
        this.locationUpdateTimeInterval = locationUpdateTimeInterval;
        this.month = month;
        this.year = year;
    }
}
