package com.melsano.cell.tracker.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.server.ApiServer;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import dbmodel.FeatureUnlocked;
import dbmodel.Settings;

/** The local rules the jobs rest on: response codes, app settings from the server or fallbacks, feature unlocks. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DatabaseHelperTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void onlyTheCodeOneIsOk() {
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());
        assertTrue(utils.isResponseCodeOk("1"));
        assertFalse(utils.isResponseCodeOk("0"));
        assertFalse(utils.isResponseCodeOk("01"));
        assertFalse(utils.isResponseCodeOk(""));
        assertFalse(utils.isResponseCodeOk(null));
    }

    @Test
    public void appSettingsComeFromTheServerOrFallBack() throws Exception {
        // the client as SplashActivity builds it
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        FamilyLocatorApplication.apiService = ApiClient.getInstance();
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());

        // a first start takes the server's settings
        ApiServer.start();
        utils.fetchAppSettings();
        waitFor(() -> utils.settings.getSettings() != null);
        Settings s = utils.settings.getSettings();
        assertEquals(30, s.locationUpdateTimeInterval);
        assertEquals(75, s.currentVersion);
        assertEquals(2.99, s.month, 0);

        // no server: interval and version fall back, month and year are kept
        ApiServer.stop();
        utils.fetchAppSettings();
        waitFor(() -> utils.settings.getSettings().locationUpdateTimeInterval == 10);
        s = utils.settings.getSettings();
        assertEquals(74, s.currentVersion);
        assertEquals(29.99, s.year, 0);
        s.mapType = 3;
        s.save();

        // the server again: it refreshes version, month and year only
        ApiServer.start();
        utils.fetchAppSettings();
        waitFor(() -> utils.settings.getSettings().currentVersion == 75);
        s = utils.settings.getSettings();
        assertEquals(10, s.locationUpdateTimeInterval);
        assertEquals(3, s.mapType);
    }

    @Test
    public void withoutServerOrStoredSettingsTheFallbacksAreStored() throws Exception {
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        FamilyLocatorApplication.apiService = ApiClient.getInstance();
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());
        utils.fetchAppSettings();
        waitFor(() -> utils.settings.getSettings() != null);
        Settings s = utils.settings.getSettings();
        assertEquals(10, s.locationUpdateTimeInterval);
        assertEquals(74, s.currentVersion);
        assertEquals(3.99, s.month, 0);
        assertEquals(39.99, s.year, 0);
        assertEquals(5, s.panicAlarmCancelTime);
    }

    @Test
    public void featureUnlockLastsFiveWholeDays() {
        TrackerUtils utils = new TrackerUtils(RuntimeEnvironment.getApplication());
        DatabaseHelper db = utils.settings;
        assertFalse(db.isFeatureUnlocked(4));
        db.unlockFeature(4);
        db.unlockFeature(5);
        assertTrue(db.isFeatureUnlocked(4));
        assertFalse(db.isFeatureUnlocked(2));

        // a second unlock keeps the first date
        FeatureUnlocked four = SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "4").get(0);
        four.featureUnlockedDate = System.currentTimeMillis() - 5 * DAY + 60_000;
        four.save();
        db.unlockFeature(4);
        assertEquals(four.featureUnlockedDate, SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "4").get(0).featureUnlockedDate);

        FeatureUnlocked five = SugarRecord.find(FeatureUnlocked.class, "FEATURE_CODE = ?", "5").get(0);
        five.featureUnlockedDate = System.currentTimeMillis() - 5 * DAY;
        five.save();

        utils.deleteExpiredUnlocks();
        assertTrue(db.isFeatureUnlocked(4));
        assertFalse(db.isFeatureUnlocked(5));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
