package com.melsano.cell.tracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdsTestHook;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.chat.AddGeoFenceFragment;
import com.melsano.cell.tracker.chat.GeoFenceFragment;
import com.melsano.cell.tracker.chat.GeoFencingFragment;
import com.melsano.cell.tracker.chat.ProfileFragment;
import com.melsano.cell.tracker.chat.SpeedLimitFragment;
import com.melsano.cell.tracker.server.ApiServer;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.melsano.cell.tracker.utils.TrackerUtils;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import dbmodel.FeatureUnlocked;
import dbmodel.User;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void signInParentWithChild() throws Exception {
        ApiServer.start();
        AdsTestHook.reset();
        new User("f1", "P1", "Parent", "p@mail.test", "", "", "", "", "google", true, false, 1, 90, 0, 0,
                0, 0, 0, "", "wifi", 3, "", "ABCD1234").save();
        new DatabaseHelper().upsertMember("C1", "Kid", "", "", 0, 80, 3, 2, 0, 0, 0, "", "", 0);
    }

    @After
    public void tearDown() {
        AdsTestHook.reset();
        ApiServer.stop();
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void screensSevenToTenOpenTheFragmentEachCallerAsksFor() {
        start();
        assertEquals(1, activity.currentFragmentId);
        Bundle args = new Bundle();
        args.putString("memberID", "C1");
        args.putString("memberName", "Kid");
        args.putString("latitude", "52.5");
        args.putString("longitude", "13.4");
        args.putString("place_name", "School");
        Class<?>[] screens = {GeoFencingFragment.class, GeoFenceFragment.class, AddGeoFenceFragment.class,
                SpeedLimitFragment.class};
        for (int id = 7; id <= 10; id++) {
            activity.showFragment(id, args);
            idle();
            assertEquals(screens[id - 7], shown().getClass());
            // each screen marks itself current with the id its callers ask for
            assertEquals(id, activity.currentFragmentId);
        }
    }

    @Test
    public void backOnTheMapAsksToExit() {
        start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedProfileOpensOnlyThroughARewardAndLocksAgainAfterFiveDays() {
        start();
        DatabaseHelper settings = new DatabaseHelper();
        // The map asks to edit the profile: feature 2 is locked, so the unlock dialog opens.
        activity.onError();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.unlock) + " " + activity.getString(R.string.profile),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // The ad stand-in never fills on its own: no video, nothing unlocked.
        dialog.findViewById(R.id.ll_watch).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFeatureUnlocked(2));

        // The test lets the rewarded unit fill; an ad closed before its end gives no reward.
        AdsTestHook.fill(activity.getString(R.string.reward_ad_id));
        activity.showRewardAd(2);
        idle();
        activity.showRewardAd(2);
        idle();
        assertTrue(AdsTestHook.isShowing());
        AdsTestHook.finishShowing(false);
        idle();
        assertFalse(settings.isFeatureUnlocked(2));
        assertNotSame(ProfileFragment.class, shown().getClass());

        // Watched to the end: the reward unlocks feature 2 and the profile opens.
        activity.showRewardAd(2);
        idle();
        activity.showRewardAd(2);
        idle();
        AdsTestHook.finishShowing(true);
        idle();
        assertTrue(settings.isFeatureUnlocked(2));
        assertEquals(ProfileFragment.class, shown().getClass());

        // An unlock lasts 5 whole days.
        TrackerUtils utils = new TrackerUtils(activity);
        FeatureUnlocked unlock = SugarRecord.listAll(FeatureUnlocked.class).get(0);
        unlock.featureUnlockedDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5) + TimeUnit.HOURS.toMillis(1);
        unlock.save();
        utils.deleteExpiredUnlocks();
        assertTrue(settings.isFeatureUnlocked(2));
        unlock.featureUnlockedDate -= TimeUnit.HOURS.toMillis(2);
        unlock.save();
        utils.deleteExpiredUnlocks();
        assertFalse(settings.isFeatureUnlocked(2));
    }
}
