package com.melsano.cell.tracker.utils;

import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.start;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdsTestHook;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.activities.SplashActivity;
import com.melsano.cell.tracker.server.ApiServer;
import com.orm.SugarRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import dbmodel.FeatureUnlocked;
import dbmodel.Settings;

/** The local rules the screens rest on: response codes, app settings from the server or fallbacks, feature unlocks. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DatabaseHelperTest {

    /**
     * One day in milliseconds, 86,400,000, used to backdate unlock times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void onlyTheCodeOneIsOk() {
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());
        // Only the exact string "1" passes; "0", a leading zero, empty text and null all fail
        // without throwing.
        assertTrue(utils.isResponseCodeOk("1"));
        assertFalse(utils.isResponseCodeOk("0"));
        assertFalse(utils.isResponseCodeOk("01"));
        assertFalse(utils.isResponseCodeOk(""));
        assertFalse(utils.isResponseCodeOk(null));
    }

    @Test
    public void appSettingsComeFromTheServerOrFallBack() throws Exception {
        // the first start takes the server's settings
        start();
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());
        Settings s = utils.settings.getSettings();
        assertEquals(30, s.locationUpdateTimeInterval);
        assertEquals(75, s.currentVersion);
        // These are the server's values; the fallbacks differ (interval 10, version 74, year
        // 39.99), which shows where each value came from.
        assertEquals(2.99, s.month, 0);

        // no server: interval and version fall back, month and year are kept
        ApiServer.stop();
        utils.fetchAppSettings();
        // The fetch finishes later, so poll until the fallback interval appears. The year 29.99 is
        // still the server's from the first start, not the fallback 39.99.
        waitFor(() -> utils.settings.getSettings().locationUpdateTimeInterval == 10);
        s = utils.settings.getSettings();
        assertEquals(74, s.currentVersion);
        assertEquals(29.99, s.year, 0);
        // A local change to mapType, used to show that the next successful fetch leaves it alone.
        s.mapType = 3;
        s.save();

        // the server again: it refreshes version, month and year only
        ApiServer.start();
        utils.fetchAppSettings();
        // Version 75 shows the server's answer was applied, while the interval stays at the
        // fallback 10 rather than the server's 30.
        waitFor(() -> utils.settings.getSettings().currentVersion == 75);
        s = utils.settings.getSettings();
        assertEquals(10, s.locationUpdateTimeInterval);
        assertEquals(3, s.mapType);

    }

    @Test
    public void aStartWithoutTheServerStoresTheFallbacks() {
        // the app starts while the server replacement is not running
        Robolectric.buildActivity(SplashActivity.class).setup();
        DatabaseHelper db = new DatabaseHelper();
        // Settings appear only after the start's fetch has run, so poll until a row exists; every
        // value here is from the fallback set.
        waitFor(() -> db.getSettings() != null);
        Settings s = db.getSettings();
        assertEquals(10, s.locationUpdateTimeInterval);
        assertEquals(74, s.currentVersion);
        assertEquals(3.99, s.month, 0);
        assertEquals(39.99, s.year, 0);
        assertEquals(5, s.panicAlarmCancelTime);
    }

    @Test
    public void featureUnlockedByARewardLastsFiveWholeDays() {
        AdsTestHook.fill(RuntimeEnvironment.getApplication().getString(R.string.reward_ad_id));
        MainActivity main = signInParent();
        DatabaseHelper db = new DatabaseHelper();
        assertFalse(db.isFeatureUnlocked(4));
        watchToTheEnd(main, 4);
        // Unlocking 4 and 5 but not 2 shows that unlocks are kept per feature code.
        watchToTheEnd(main, 5);
        assertTrue(db.isFeatureUnlocked(4));
        assertFalse(db.isFeatureUnlocked(2));

        // a second unlock keeps the first date
        FeatureUnlocked four = SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "4").get(0);
        // Backdated to one minute short of five days: the repeat unlock must keep this date, and
        // at the next start it is still under five days, so it stays.
        four.featureUnlockedDate = System.currentTimeMillis() - 5 * DAY + 60_000;
        four.save();
        watchToTheEnd(main, 4);
        assertEquals(four.featureUnlockedDate, SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "4").get(0).featureUnlockedDate);

        FeatureUnlocked five = SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "5").get(0);
        // Exactly five days old, so the start below must drop it: the cut-off includes five days.
        five.featureUnlockedDate = System.currentTimeMillis() - 5 * DAY;
        five.save();

        // the next start drops the unlocks of five days and more
        start();
        assertTrue(db.isFeatureUnlocked(4));
        assertFalse(db.isFeatureUnlocked(5));
    }

    /** The rewarded ad for the feature, watched to its end. */
    private static void watchToTheEnd(MainActivity main, int feature) {
        waitFor(() -> {
            main.showRewardAd(feature);
            idle();
            return AdsTestHook.isShowing();
        });
        // Finishing with watchedToEnd true gives the reward before the dismissal, which the test
        // expects to record the unlock.
        AdsTestHook.finishShowing(true);
        idle();
    }
}
