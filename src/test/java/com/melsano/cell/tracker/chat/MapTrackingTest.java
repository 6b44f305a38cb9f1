package com.melsano.cell.tracker.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.LocationMarker;
import com.melsano.cell.tracker.server.ApiServer;
import com.melsano.cell.tracker.services.LocationUpdatesService;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.melsano.cell.tracker.utils.TrackerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import dbmodel.User;

/** Map screen members, location tracking and member removal, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper store = new DatabaseHelper();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        AdsTestHook.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        store.saveSettings(null);
    }

    @After
    public void tearDown() {
        AdsTestHook.reset();
        ApiServer.stop();
    }

    @Test
    public void parentSeesAChildWrittenIntoTheDatabaseAsListEntryAndMarker() {
        signIn("P1", 1, "", 52.52, 13.40);
        db("users/P1/m/C1", 30);
        db("users/C1/un", "Kid");
        db("users/C1/ll/lt", 48.85);
        db("users/C1/ll/lg", 2.29);
        start();

        waitFor(() -> memberNames().contains("Kid") && markerIds().contains("C1"));
        assertEquals(48.85, store.findMember("C1").memberLatitude, 1e-9);
        // own entry first, the add tile last
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewMembers)).getAdapter().getItemCount());
        assertTrue(markerIds().contains("P1"));
    }

    @Test
    public void eachLocationReachesStoreDatabaseServerAndMapAndASpeedAboveTheLimitTellsTheParent() throws Exception {
        signIn("C1", 2, "P1", 0, 0);
        db("users/P1/m/C1", 10);
        db("users/C1/sl", 50);
        // MainActivity binds the service as Android would
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        start();
        assertTrue(TrackerUtils.isRequestingLocationUpdates(app));
        assertEquals(50, (int) store.findUser().userSpeedLimit);

        fix(40.0, -3.7, 10f);
        waitFor(() -> locationsOnServer("C1").contains("40.0"));
        User user = store.findUser();
        assertEquals(40.0, user.userLastLatitude, 1e-9);
        assertEquals(-3.7, user.userLastLongitude, 1e-9);
        assertEquals(40.0, Double.parseDouble(dbValue("users/C1/ll/lt")), 1e-9);
        assertEquals(user.userLastDateTime, dbValue("users/C1/ll/dt"));
        assertEquals(36.0, Double.parseDouble(dbValue("users/C1/s")), 1e-6);
        assertTrue(markerIds().contains("C1"));
        assertFalse(post("getNotifications", "{\"userID\":\"P1\"}").contains("\"notificationType\":\"6\""));

        // one interval (10 s) later: 20 m/s is 72 km/h, above the limit of 50
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix(40.1, -3.7, 20f);
        waitFor(() -> post("getNotifications", "{\"userID\":\"P1\"}").contains("\"notificationType\":\"6\""));
        assertEquals(72.0, Double.parseDouble(dbValue("users/C1/s")), 1e-6);

        service.stopTracking();
        assertFalse(TrackerUtils.isRequestingLocationUpdates(app));
    }

    @Test
    public void removingAChildAfterARewardDeletesItEverywhere() throws Exception {
        String code = field(post("login", "{\"userID\":\"P1\",\"userFirebaseId\":\"fP\",\"userType\":\"1\",\"userName\":\"Parent\"}"), "userRefCode");
        String childToken = field(post("login", "{\"userID\":\"C1\",\"userFirebaseId\":\"fC\",\"userType\":\"2\",\"userName\":\"Kid\",\"invitationCode\":\"" + code + "\"}"), "userRefreshToken");
        signIn("P1", 1, "", 52.52, 13.40);
        db("users/P1/m/C1", 30);
        AdsTestHook.fill(app.getString(R.string.reward_ad_id));
        start();
        waitFor(() -> memberNames().contains("Kid") && markerIds().contains("C1"));

        // member sheet, delete: feature 5 is locked, so the unlock dialog offers a video
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.materialMember).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        idle();
        assertTrue(AdsTestHook.finishShowing(true));
        idle();
        assertTrue(store.isFeatureUnlocked(5));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> store.findMember("C1") == null && !markerIds().contains("C1") && markerIds().contains("P1")
                && !memberNames().contains("Kid"));
        assertEquals("null", dbValue("users/C1"));
        assertEquals("null", dbValue("users/P1/m/C1"));
        assertEquals("0", field(post("checkUserDevice", "{\"userRefreshToken\":\"" + childToken + "\"}"), "ResponseCode"));
    }

    private void signIn(String id, int type, String parent, double lat, double lng) {
        new User("f" + id, id, id.startsWith("P") ? "Parent" : "Kid", "", "", "", "", "", "google", true, false, type,
                90, 0, 0, lat, lng, 0, parent, "", 3, "", "ABCD1234").save();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private List<String> memberNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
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
            Field field = MapFragment.class.getDeclaredField("markers");
            field.setAccessible(true);
            for (LocationMarker marker : (List<LocationMarker>) field.get(map)) {
                ids.add(String.valueOf(marker.getMarker().getTag()));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    private static void db(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private static String dbValue(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return String.valueOf(value[0]);
    }

    private static String locationsOnServer(String id) {
        return post("getLocation", "{\"userID\":\"" + id + "\"}");
    }

    /** Calls the API server directly, as another device would. */
    private static String post(String endpoint, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.PORT
                    + "/family_locator/apiTest/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static String field(String json, String key) {
        Map<String, Object> answer = new Gson().fromJson(json, HashMap.class);
        Object value = answer.containsKey(key) ? answer.get(key) : ((Map<String, Object>) answer.get("UserData")).get(key);
        return String.valueOf(value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper (Retrofit, Glide and frame callbacks) run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
