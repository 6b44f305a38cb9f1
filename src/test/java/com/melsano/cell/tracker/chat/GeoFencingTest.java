/*
 * Robolectric tests of a member's places in MainActivity: the list screen, the pick screen with
 * name, search and map, and the settings screen with days and Add. A shadow Geocoder answers only
 * from a static list filled by address(), so searches and reverse lookups find just what a test
 * registered. Setup clears that list, grants fine location, signs in a parent and joins a child.
 * Places are seeded and read back straight through apiService with addPlace and placesOfKid.
 * Screen flows go through shown, which idles the looper and returns the fragment in R.id.content.
 */
package com.melsano.cell.tracker.chat;

import static com.melsano.cell.tracker.AppStart.ask;
import static com.melsano.cell.tracker.AppStart.close;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.runUntil;
import static com.melsano.cell.tracker.AppStart.serverFails;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.snackbar;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static com.melsano.cell.tracker.AppStart.whileAnswersWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.GeoFencing;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import dmax.dialog.SpotsDialog;
import retrofit2.Callback;

/** A member's places listed, added, edited and deleted from the member sheet's screens 7, 8 and 9. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = GeoFencingTest.DeviceGeocoder.class)
public class GeoFencingTest {

    /** The device's geocoding service: knows the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The list is static and shared by every geocoder, so setup clears it to keep one test's
         * addresses out of the next.
         */
        static final List<Address> known = new ArrayList<>();

        /**
         * Reporting the service as present makes the app use this geocoder instead of treating
         * geocoding as unavailable.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) if (a.getFeatureName().equalsIgnoreCase(name)) found.add(a);
            listener.onGeocode(found);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) if (a.getLatitude() == lat && a.getLongitude() == lng) found.add(a);
            return found;
        }
    }

    @Rule
    public final AppStart app = new AppStart();

    private MainActivity activity;
    private String parent, kid;

    @Before
    public void signInParentWithChild() {
        DeviceGeocoder.known.clear();
        // Permission is granted before sign-in; placeEditedFromTheListKeepsItsIdAndShowsTheNewName
        // takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = signInParent();
        parent = new DatabaseHelper().findUser().appUID;
        kid = joinChild("Kid");
        waitFor(() -> new DatabaseHelper().findMember(kid) != null);
    }

    @Test
    public void parentAddsAPlaceFoundBySearchForAChildAndTheListShowsIt() {
        Address school = address("School", 48.8462, 2.3372, "12 Rue de l'Ecole");
        View list = openList();
        // An empty list shows the centre add-place prompt and hides the delete-mode button.
        waitFor(() -> list.findViewById(R.id.linearCenterAddPlace).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.imageViewDeleteMode).getVisibility());

        list.findViewById(R.id.imageViewAddPlace).performClick();
        Fragment pick = shown();
        assertTrue(pick instanceof GeoFenceFragment);
        ((EditText) pick.requireView().findViewById(R.id.editTextPlaceName)).setText("School");
        // The lower-case search still finds the address registered as "School".
        search(pick, "school");
        pick.requireView().findViewById(R.id.textViewNext).performClick();
        View settings = shown().requireView();
        assertEquals("School", text(settings, R.id.textViewPlaceName));
        // Positions 0 and 2 of the days dialog are saved as "Mon,Wed", as checked below.
        chooseDays(settings, 0, 2);
        settings.findViewById(R.id.textViewAdd).performClick();

        RecyclerView rows = waitForRows(1);
        assertEquals("School", text(rows.getChildAt(0), R.id.textViewGeoName));
        // The address shows as its one line followed by a newline.
        assertEquals("12 Rue de l'Ecole\n", text(rows.getChildAt(0), R.id.textVieGeoAddress));
        View shownList = shown().requireView(); // the banner goes with a loaded list, in place of the native ad
        assertEquals(View.VISIBLE, shownList.findViewById(R.id.linearBannerContainer).getVisibility());
        assertEquals(View.GONE, shownList.findViewById(R.id.frameAd).getVisibility());
        GeoFencing saved = placesOfKid().get(0);
        assertEquals(school.getLatitude(), Double.parseDouble(saved.getLatitude()), 1e-9);
        assertEquals("Mon,Wed", saved.getPlaceMonitoringDay());
        // The test never sets a radius, so 150 is what the settings screen sends without input.
        assertEquals("150", saved.getPlaceRadius());
    }

    @Test
    public void placeEditedFromTheListKeepsItsIdAndShowsTheNewName() {
        // the place is edited without the location permission, which only the my-location layer needs
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String id = addPlace("Home", "0", "0", "Mon");
        addPlace("Park", "0.01", "0.01", "Tue");
        openList();
        RecyclerView rows = waitForRows(2);
        // Tapping a row opens the pick screen filled with that place, here the first one, Home.
        rows.getChildAt(0).findViewById(R.id.materialGeo).performClick();
        Fragment pick = shown();
        idle();
        EditText name = pick.requireView().findViewById(R.id.editTextPlaceName);
        assertEquals("Home", name.getText().toString());
        name.setText("Grandma");
        // The tap lands 120 pixels right of the map's centre on the same row. The asserts below
        // expect longitude to grow while latitude stays 0.
        tapMap(pick, 120, 0);
        pick.requireView().findViewById(R.id.textViewNext).performClick();
        View settings = shown().requireView();
        assertEquals("Mon", text(settings, R.id.textViewMonitoringWeekDays));
        settings.findViewById(R.id.textViewAdd).performClick();

        rows = waitForRows(2);
        assertEquals("Grandma", text(rows.getChildAt(0), R.id.textViewGeoName));
        GeoFencing edited = placesOfKid().get(0);
        // The same id proves the save edited Home instead of adding a place.
        assertEquals(id, edited.getId());
        assertTrue(Double.parseDouble(edited.getLongitude()) > 0);
        assertEquals(0, Double.parseDouble(edited.getLatitude()), 1e-6);
    }

    @Test
    public void twoCheckedPlacesDeletedLeaveTheRest() {
        addPlace("A", "1", "1", "Mon");
        String kept = addPlace("B", "2", "2", "Mon");
        addPlace("C", "3", "3", "Mon");
        View list = openList();
        waitForRows(3);
        // The first click enters delete mode, which shows a checkbox on each row; the second click
        // asks to delete the checked rows.
        list.findViewById(R.id.imageViewDeleteMode).performClick();
        RecyclerView rows = waitForRows(3);
        // Rows 0 and 2 are A and C, leaving B.
        rows.getChildAt(0).findViewById(R.id.checkBoxDelete).performClick();
        rows.getChildAt(2).findViewById(R.id.checkBoxDelete).performClick();
        list.findViewById(R.id.imageViewDeleteMode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        rows = waitForRows(1);
        assertEquals("B", text(rows.getChildAt(0), R.id.textViewGeoName));
        assertEquals(1, placesOfKid().size());
        assertEquals(kept, placesOfKid().get(0).getId());
    }

    @Test
    public void nextAndSaveRefuseInOrderAndSendNothing() {
        openList().findViewById(R.id.imageViewAddPlace).performClick();
        Fragment pick = shown();
        View next = pick.requireView().findViewById(R.id.textViewNext);
        next.performClick();
        // An empty name is refused first, before any address check.
        assertEquals(activity.getString(R.string.place_name_can_not_blank), snackbar(activity));
        ((EditText) pick.requireView().findViewById(R.id.editTextPlaceName)).setText("Nowhere");
        // The failed search must leave no point chosen, so Next then refuses for a missing
        // address.
        search(pick, "Atlantis"); // the geocoder knows no such place: the point is dropped
        assertEquals(activity.getString(R.string.message_place_data_not_found), snackbar(activity));
        next.performClick();
        assertEquals(activity.getString(R.string.place_address_can_not_blank), snackbar(activity));
        // Each refusal leaves the pick screen in place.
        assertSame(pick, shown());

        // A tap at the centre gives the place a point, so Next is accepted.
        tapMap(pick, 0, 0);
        next.performClick();
        View settings = shown().requireView();
        settings.findViewById(R.id.textViewAdd).performClick();
        idle();
        assertEquals(activity.getString(R.string.select_one_day), snackbar(activity));
        // Screen 9 is the settings screen, still current after refusing the save with no day
        // chosen.
        assertEquals(9, activity.currentFragmentId);
        assertEquals(0, placesOfKid().size());

        // with a day chosen, a server that fails leaves the screen in place and tells the user
        chooseDays(settings, 0);
        serverFails(500);
        settings.findViewById(R.id.textViewAdd).performClick();
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(snackbar(activity)));
        assertEquals(9, activity.currentFragmentId);
    }

    @Test
    public void placesAnsweredAfterTheScreenIsGoneAreDropped() {
        addPlace("School", "1", "1", "Mon");
        whileAnswersWait(() -> {
            Bundle args = new Bundle();
            args.putString("memberID", kid);
            activity.showFragment(7, args);
            // runUntil stops once the SpotsDialog shows, meaning the list request is in flight
            // when the activity closes.
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof SpotsDialog);
            close(activity);
        });
        // The late answer changes nothing on the server: the place is still there.
        assertEquals(1, placesOfKid().size());
    }

    @Test
    public void childLocationInsideAPlaceGivesTheParentTheEnterNotification() {
        // All seven days are set, so the place is watched whatever weekday the test runs on.
        addPlace("School", "48.8462", "2.3372", "Mon,Tue,Wed,Thu,Fri,Sat,Sun");
        HashMap<String, String> location = new HashMap<>();
        location.put("userID", kid);
        // About 0.0001 degree off in each direction, roughly 11 m north and 7 m east of the place.
        location.put("latitude", "48.8463");
        location.put("longitude", "2.3373");
        ask((Callback<ResponseCodeModel> cb) -> FamilyLocatorApplication.apiService.addLocation("", location, cb));

        activity.showNotificationDialog();
        idle();
        View dialog = ((Fragment) activity.getSupportFragmentManager().findFragmentByTag("txn_tag")).requireView();
        RecyclerView rows = dialog.findViewById(R.id.recyclerNotifications);
        // newest first, above the child joining
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(activity.getString(R.string.message_geo_in_notification, "Kid", "School"),
                text(rows.getChildAt(0), R.id.textViewNotification));
    }

    // ---- helpers ----

    private static Address address(String name, double lat, double lng, String line) {
        // Each address built here is also registered with the shadow geocoder.
        Address a = new Address(Locale.getDefault());
        a.setFeatureName(name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, line);
        DeviceGeocoder.known.add(a);
        return a;
    }

    /** Screen 7 for the child, as the member sheet opens it. */
    private View openList() {
        Bundle args = new Bundle();
        args.putString("memberID", kid);
        args.putString("memberName", "Kid");
        activity.showFragment(7, args);
        return shown().requireView();
    }

    /**
     * Idling first lets pending fragment transactions commit, so the fragment returned is the one
     * now shown.
     */
    private Fragment shown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void search(Fragment pick, String what) {
        EditText input = pick.requireView().findViewById(R.id.places_autocomplete_search_input);
        input.setText(what);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** A tap at (dx, dy) pixels from the middle of the map. */
    private static void tapMap(Fragment pick, float dx, float dy) {
        // The map is a child fragment of the pick screen, so the touch goes to its view.
        View map = pick.getChildFragmentManager().findFragmentById(R.id.map).requireView();
        // The tap is placed relative to the view's current size; on an unsized view it lands at
        // (dx, dy) itself.
        float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share a time and use meta state 0, which makes a simple tap at (x, y).
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            map.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, returning it to the MotionEvent pool.
            e.recycle();
        }
    }

    /** Ticks the days at the given positions in the days dialog and confirms. */
    private static void chooseDays(View settings, int... positions) {
        settings.findViewById(R.id.materialMonitoringWeekDay).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each item click toggles that day in the dialog's multi-choice list before the positive
        // button confirms.
        for (int p : positions) dialog.getListView().performItemClick(null, p, p);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until screen 7 shows the given number of rows, laid out. */
    private RecyclerView waitForRows(int count) {
        // The lambda cannot assign a local variable, so the found list is passed out through this
        // reference.
        AtomicReference<RecyclerView> rows = new AtomicReference<>();
        waitFor(() -> {
            Fragment f = shown();
            // The check stays false until the list fragment is shown with its view; rows counts
            // only laid-out children.
            if (!(f instanceof GeoFencingFragment) || f.getView() == null) return false;
            rows.set(f.requireView().findViewById(R.id.recyclerGeoList));
            return rows.get().getVisibility() == View.VISIBLE && rows.get().getChildCount() == count;
        });
        return rows.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Seeds a place through the API: notify off, radius 150, watched from 0:0 to 23:59 on the
     * given days, with id "0". The returned result is what the tests compare with place ids.
     */
    private String addPlace(String name, String lat, String lng, String days) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", parent);
        p.put("memberID", kid);
        p.put("latitude", lat);
        p.put("longitude", lng);
        p.put("placeName", name);
        p.put("userNotify", "0");
        p.put("placeRadius", "150");
        p.put("placeMonitoringDay", days);
        p.put("monitoringStart", "0:0");
        p.put("monitoringEnd", "23:59");
        p.put("id", "0");
        return ask((Callback<ResponseCodeModel> cb) -> FamilyLocatorApplication.apiService.addGeoFencing("", p, cb)).getResult();
    }

    /**
     * Each call asks the server again, so repeated calls see changes made since the last one.
     */
    private List<GeoFencing> placesOfKid() {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", parent);
        p.put("memberID", kid);
        return ask((Callback<GeoFencingData> cb) -> FamilyLocatorApplication.apiService.getGeoFencing("", p, cb)).getGeoFencing();
    }
}
