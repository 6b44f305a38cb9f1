/*
 * Robolectric tests of MainActivity with the main looper paused, so posted work runs only when a
 * test calls idle, waitFor or moves the clock on. Each test reaches the activity through AppStart,
 * mostly by a parent's Google sign-in, and keeps it in the activity field that shown() reads to
 * find the fragment in R.id.content. The tests drive fragment switching by id, interstitial and
 * rewarded ads through AdsTestHook, the exit dialog, Realtime Database listeners for members and
 * for a child's parent, and the notifications dialog, including against a server that answers 500.
 */
package com.melsano.cell.tracker.activities;

import static com.melsano.cell.tracker.AppStart.follow;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.serverFails;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdsTestHook;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.chat.AddGeoFenceFragment;
import com.melsano.cell.tracker.chat.GeoFenceFragment;
import com.melsano.cell.tracker.chat.GeoFencingFragment;
import com.melsano.cell.tracker.chat.MapFragment;
import com.melsano.cell.tracker.chat.ProfileFragment;
import com.melsano.cell.tracker.chat.SettingsFragment;
import com.melsano.cell.tracker.chat.SpeedLimitFragment;
import com.melsano.cell.tracker.utils.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dbmodel.Member;
import dbmodel.User;

/**
 * In PAUSED mode, queued tasks wait until the test runs the looper, which is why an idle() call
 * follows nearly every action below.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

    @Rule
    public final AppStart app = new AppStart();

    /**
     * Set by start() or by signInChild; shown() reads it, so a test must assign it before calling
     * shown().
     */
    private MainActivity activity;

    /**
     * signInParent runs the app's start and the parent's Google sign-in and returns the map
     * screen.
     */
    private MainActivity start() {
        activity = signInParent();
        return activity;
    }

    /**
     * findFragmentById gives null when the container holds no fragment, so tests call this only
     * after a fragment has been shown.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void screensSevenToTenOpenTheFragmentEachCallerAsksFor() {
        start();
        // Right after sign-in, the current fragment id is 1.
        assertEquals(1, activity.currentFragmentId);
        Bundle args = new Bundle();
        args.putString("memberID", "C1");
        args.putString("memberName", "Kid");
        args.putString("latitude", "52.5");
        args.putString("longitude", "13.4");
        args.putString("place_name", "School");
        // Indexed by id - 7: id 7 gives screens[0], GeoFencingFragment, and id 10 gives
        // screens[3], SpeedLimitFragment.
        Class<?>[] screens = {GeoFencingFragment.class, GeoFenceFragment.class, AddGeoFenceFragment.class,
                SpeedLimitFragment.class};
        for (int id = 7; id <= 10; id++) {
            activity.showFragment(id, args);
            // idle lets the fragment transaction commit before shown() reads the container.
            idle();
            assertEquals(screens[id - 7], shown().getClass());
            // each screen marks itself current with the id its callers ask for
            assertEquals(id, activity.currentFragmentId);
        }
    }

    @Test
    public void memberScreensOpenedWithoutAMemberGoBackToTheMap() {
        start();
        // The bundle has a memberName but no memberID; without that id, each listed screen id
        // leaves the map in place.
        Bundle args = new Bundle();
        args.putString("memberName", "Kid");
        for (int id : new int[]{5, 7, 8, 9, 10}) {
            activity.showFragment(id, args);
            idle();
            assertEquals(MapFragment.class, shown().getClass());
        }
    }

    @Test
    public void settingsOpenBehindAFilledInterstitialOnlyOnceItIsClosed() {
        // The interstitial unit is filled before the app starts, so an ad is there to show on the
        // first settings request.
        AdsTestHook.fill(RuntimeEnvironment.getApplication().getString(R.string.interstitial_id));
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuSetting));
        idle();
        assertTrue(AdsTestHook.isShowing());
        assertNotSame(SettingsFragment.class, shown().getClass());
        // finishShowing(false) closes the ad; the settings fragment is expected only after that.
        AdsTestHook.finishShowing(false);
        idle();
        assertEquals(SettingsFragment.class, shown().getClass());

        // the next interstitial, unshown for an hour, has expired and fails to show: the settings open all the same
        activity.onBackPressed();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuSetting));
        idle();
        assertFalse(AdsTestHook.isShowing());
        assertEquals(SettingsFragment.class, shown().getClass());
    }

    @Test
    public void backOnTheMapAsksToExit() {
        start();
        activity.onBackPressed();
        // The latest dialog is the exit confirmation that the back press opened; No must leave the
        // activity running and Yes must finish it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedProfileOpensOnlyThroughARewardAndReward() {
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
        // Each attempt calls showRewardAd twice with idle in between; the test checks that an ad
        // is showing only after the second call.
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
    }

    @Test
    public void closedMapFollowsTheMembersNoMore() {
        start();
        String first = joinChild("Anna");
        joinChild("Ben");
        // waitFor runs the looper until both children are stored locally, so the screen closes
        // only after its listeners have added them.
        waitFor(() -> new DatabaseHelper().listMembers().size() == 2);
        // close pauses, stops and destroys the screen through the controller AppStart kept for it.
        AppStart.close(activity);

        // the first member's record changes and a third member joins: the closed screen hears neither
        FirebaseDatabase.getInstance().getReference("users").child(first).child("un").setValue("Anne");
        String third = joinChild("Cleo");
        // The unchanged name and the missing third member are what the test takes as the closed
        // screen hearing neither change.
        assertEquals("Anna", new DatabaseHelper().findMember(first).memberName);
        assertNull(new DatabaseHelper().findMember(third));
    }

    @Test
    public void childFollowsItsParentsRecordAndIsSignedOutWhenRemoved() {
        activity = AppStart.signInChild("Kid");
        User child = new DatabaseHelper().findUser();
        Map<String, Object> parent = new HashMap<>();
        parent.put("un", "Mom");
        parent.put("b", 55);
        parent.put("t", 1);
        // The m map holds this child's appUID with 30, which the test expects to become
        // locationUpdateTimeInterval.
        parent.put("m", Collections.singletonMap(child.appUID, 30));
        parent.put("ll", Collections.singletonMap("lt", 52.5));
        DatabaseReference parentRef = FirebaseDatabase.getInstance().getReference("users").child(child.userParentId);
        parentRef.setValue(parent);
        // idle delivers the write to the child's listener before the local store is read.
        idle();

        // the parent's record is stored as a member, and its m entry sets this child's interval
        Member mom = new DatabaseHelper().findMember(child.userParentId);
        assertEquals("Mom", mom.memberName);
        assertEquals(55, mom.memberBattery);
        assertEquals(52.5, mom.memberLatitude, 0);
        assertEquals(30, new DatabaseHelper().getSettings().locationUpdateTimeInterval);

        // the parent removes the child: its session ends and Login opens
        parentRef.child("m").child(child.appUID).removeValue();
        // follow waits for the next screen the activity starts and opens it; here that screen must
        // be LoginActivity.
        assertTrue(follow(activity) instanceof LoginActivity);
        assertTrue(activity.isFinishing());
        assertNull(new DatabaseHelper().findUser());
    }

    @Test
    public void notificationsFromTheMenuListTheChildWhoJoined() {
        start();
        joinChild("Kid");
        waitFor(() -> !new DatabaseHelper().listMembers().isEmpty());

        // clickMenuItem passes the click through the activity's menu handling, and the dialog it
        // opens is then found by the tag txn_tag.
        shadowOf(activity).clickMenuItem(R.id.menuNotifications);
        idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("txn_tag")).requireView();
        RecyclerView list = dialog.findViewById(R.id.recyclerNotifications);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Measuring and laying out the list makes RecyclerView create its rows, so getChildAt(0)
        // is the first notification row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView message = list.getChildAt(0).findViewById(R.id.textViewNotification);
        assertEquals(activity.getString(R.string.message_login_notification, "Kid"), message.getText().toString());

        // a server that fails: the dialog shows its empty text
        activity.getSupportFragmentManager().findFragmentByTag("txn_tag").requireView().findViewById(R.id.imageViewClose).performClick();
        idle();
        // From here on, every request gets status 500 with no body, and the reopened dialog is
        // expected to show its no-records text.
        serverFails(500);
        activity.showNotificationDialog();
        idle();
        // The dialog is looked up again after the reopen, so the view read belongs to the current
        // dialog and not the closed one.
        View failed = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("txn_tag")).requireView();
        waitFor(() -> failed.findViewById(R.id.textViewNoRecordsFound).getVisibility() == View.VISIBLE);
    }
}
