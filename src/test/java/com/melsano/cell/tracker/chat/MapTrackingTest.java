/*
 * Checks the map screen end to end under Robolectric with a paused main looper. A parent signs in
 * and a child joins through the AppStart rule's helpers. Values then reach the app through the
 * Firebase database, or through GPS fixes fed to a LocationUpdatesService that MainActivity binds.
 * Each test then checks that the member list, the map's markers, the local DatabaseHelper store,
 * the database and the server API agree. The removal tests call parentWithChild before
 * askToRemoveTheChild, because the second clicks the row and uses the activity that the first sets
 * up.
 */
package com.melsano.cell.tracker.chat;

import static com.melsano.cell.tracker.AppStart.ask;
import static com.melsano.cell.tracker.AppStart.close;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.runUntil;
import static com.melsano.cell.tracker.AppStart.serverFails;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.snackbar;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static com.melsano.cell.tracker.AppStart.whileAnswersWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdsTestHook;
import com.google.firebase.database.FirebaseDatabase;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.LocationMarker;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.UserLocationData;
import com.melsano.cell.tracker.services.LocationUpdatesService;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.melsano.cell.tracker.utils.TrackerUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dbmodel.User;
import dmax.dialog.SpotsDialog;
import retrofit2.Callback;

/** Map screen members, location tracking and member removal, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapTrackingTest {

    /**
     * Gives the static AppStart helpers their setup for each test; every test here relies on it.
     */
    @Rule
    public final AppStart start = new AppStart();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the app's local copy of the signed-in user and members, the same data the screens use.
     */
    private final DatabaseHelper store = new DatabaseHelper();
    private MainActivity activity;

    @Before
    public void grantLocation() {
        // Granted before each test so that starting the app and the tracking service never stops
        // at a location permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void parentSeesAChildWrittenIntoTheDatabaseAsListEntryAndMarker() {
        activity = signInParent();
        String kid = joinChild("Kid");
        // The child's latitude and longitude are written straight under its database node, as
        // another device would write them, so the parent's screen can only learn them by
        // listening.
        db("users/" + kid + "/ll/lt", 48.85);
        db("users/" + kid + "/ll/lg", 2.29);

        // The test passes only when the list row, the map marker and the stored latitude all show
        // the child. A marker alone, or a row alone, would not be enough.
        waitFor(() -> memberNames().contains("Kid") && markerIds().contains(kid)
                && store.findMember(kid).memberLatitude == 48.85);
        // own entry first, the add tile last
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewMembers)).getAdapter().getItemCount());
    }

    @Test
    public void eachLocationReachesStoreDatabaseServerAndMapAndASpeedAboveTheLimitTellsTheParent() {
        AppStart.signInChild("Kid");
        // Both ids are read from the local store that the child sign-in filled, and the parent id
        // is later used to read the parent's notifications.
        String kid = store.findUser().appUID, parent = store.findUser().userParentId;
        // The limit is written before the app starts again, so the test checks that it is read in
        // at startup and kept as the user's speed limit.
        db("users/" + kid + "/sl", 50);
        // the app starts again; MainActivity binds the service, which Android makes as it binds it
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // Binding to this service name hands over this instance's binder, so the activity and the
        // test hold the same service, and stopTracking later acts on the one that tracks.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        activity = (MainActivity) AppStart.start();
        assertTrue(TrackerUtils.isRequestingLocationUpdates(app));
        assertEquals(50, (int) store.findUser().userSpeedLimit);

        // Speed is given in m/s: 10 m/s times 3.6 is the 36 km/h checked below, which is under the
        // limit of 50.
        fix(40.0, -3.7, 10f);
        waitFor(() -> !locationsOnServer(kid).getUserLocation().isEmpty());
        User user = store.findUser();
        // The server keeps the latitude as text, so 40.0 comes back as "40.0".
        assertEquals("40.0", locationsOnServer(kid).getUserLocation().get(0).getLatitude());
        assertEquals(40.0, user.userLastLatitude, 1e-9);
        assertEquals(-3.7, user.userLastLongitude, 1e-9);
        assertEquals(40.0, Double.parseDouble(String.valueOf(read("users/" + kid + "/ll/lt"))), 1e-9);
        // The database time must equal the stored user's last time, so both come from the same
        // fix.
        assertEquals(user.userLastDateTime, read("users/" + kid + "/ll/dt"));
        assertEquals(36.0, Double.parseDouble(String.valueOf(read("users/" + kid + "/s"))), 1e-6);
        assertTrue(markerIds().contains(kid));
        // At 36 km/h no notification of type "6" reaches the parent yet.
        assertFalse(speedLimitCrossed(parent));

        // one interval (10 s) later: 20 m/s is 72 km/h, above the limit of 50
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix(40.1, -3.7, 20f);
        waitFor(() -> speedLimitCrossed(parent));
        assertEquals(72.0, Double.parseDouble(String.valueOf(read("users/" + kid + "/s"))), 1e-6);

        // Stopping must clear the saved tracking flag as well as the updates.
        service.stopTracking();
        assertFalse(TrackerUtils.isRequestingLocationUpdates(app));
    }

    /** A parent on the map with a child Kid, the rewarded unit filling; the child's id. */
    private String parentWithChild() {
        // Gives the rewarded unit a fill, so the video offered in askToRemoveTheChild can play.
        AdsTestHook.fill(app.getString(R.string.reward_ad_id));
        activity = signInParent();
        String kid = joinChild("Kid");
        // Waits for both the row and the marker, so later clicks find the child's row laid out.
        waitFor(() -> memberNames().contains("Kid") && markerIds().contains(kid));
        return kid;
    }

    /** The member sheet asks to delete the child: feature 5 is locked, so a video unlocks it; the confirmation. */
    private AlertDialog askToRemoveTheChild() {
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
        // Position 0 is the parent's own entry, so position 1 is the child.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.materialMember).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        idle();
        // Ends the video as watched; the next line checks that this unlocked feature 5.
        assertTrue(AdsTestHook.finishShowing(true));
        idle();
        assertTrue(store.isFeatureUnlocked(5));
        // After the reward the latest dialog is the confirmation, which the caller accepts or
        // holds.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void removingAChildAfterARewardDeletesItEverywhere() {
        String kid = parentWithChild();
        String parent = store.findUser().appUID;
        // Read before the removal, since deleting the child's node removes this token too.
        String childToken = (String) read("users/" + kid + "/rt");
        askToRemoveTheChild().getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The parent's own marker must stay while the child's row, marker and stored member go.
        waitFor(() -> store.findMember(kid) == null && !markerIds().contains(kid) && markerIds().contains(parent)
                && !memberNames().contains("Kid"));
        assertNull(read("users/" + kid));
        assertNull(read("users/" + parent + "/m/" + kid));
        HashMap<String, String> device = new HashMap<>();
        device.put("userRefreshToken", childToken);
        // After the removal, the server's device check for the child's old token must answer with
        // response code "0".
        assertEquals("0", ask((Callback<ResponseCodeModel> cb) -> FamilyLocatorApplication.apiService.checkUserDevice("", device, cb)).getResponseCode());
    }

    @Test
    public void removalTheServerFailsKeepsTheChild() {
        String kid = parentWithChild();
        String parent = store.findUser().appUID;
        AlertDialog confirm = askToRemoveTheChild();
        // Set only after the reward flow, so that flow still reaches the server before the removal
        // call is made.
        serverFails(500);
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(snackbar(activity)));
        assertNotNull(store.findMember(kid));
        // The parent's member link in the database stays, as do the stored member and the marker.
        assertNotNull(read("users/" + parent + "/m/" + kid));
        assertTrue(markerIds().contains(kid));
    }

    @Test
    public void removalAnsweredAfterTheMapIsGoneStillDeletesTheChild() {
        String kid = parentWithChild();
        String parent = store.findUser().appUID;
        AlertDialog confirm = askToRemoveTheChild();
        // The click's server answer is held until the block ends. By then runUntil has seen the
        // progress SpotsDialog, so the request is in flight, and the activity is closed.
        whileAnswersWait(() -> {
            confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof SpotsDialog);
            close(activity);
        });
        // The child is gone from the store and the database even though no screen was left to show
        // the result.
        assertNull(store.findMember(kid));
        assertNull(read("users/" + parent + "/m/" + kid));
    }

    private void fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        // Both clocks are set to now so the fix is current and not dropped as stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The paused looper runs nothing on its own; idling delivers the fix to the listeners.
        idle();
    }

    private List<String> memberNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
        // Only child views the RecyclerView has laid out are read, not every adapter item, and
        // rows whose linearMain is not visible are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.linearMain).getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.textViewMemberProfile)).getText().toString());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private List<String> markerIds() {
        List<String> ids = new ArrayList<>();
        try {
            Object map = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            // MapFragment keeps its markers in a private field, so reflection is the only way to
            // read the tags that hold member ids.
            Field field = MapFragment.class.getDeclaredField("markers");
            field.setAccessible(true);
            for (LocationMarker marker : (List<LocationMarker>) field.get(map)) {
                ids.add(String.valueOf(marker.getMarker().getTag()));
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test rather than returning an empty list.
            throw new AssertionError(e);
        }
        return ids;
    }

    private static void db(String path, Object value) {
        // The write is not awaited; callers wait on its effects through waitFor.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private static UserLocationData locationsOnServer(String id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", id);
        return ask((Callback<UserLocationData> cb) -> FamilyLocatorApplication.apiService.getLocation("", p, cb));
    }

    private static boolean speedLimitCrossed(String parentId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", parentId);
        // Any notification of type "6" for the parent counts; how many there are is not checked.
        return ask((Callback<NotificationsData> cb) -> FamilyLocatorApplication.apiService.getNotifications("", p, cb))
                .getNotifications().stream().anyMatch(n -> "6".equals(n.getNotificationType()));
    }
}
