package com.melsano.cell.tracker.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.models.GeoFencing;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.Notification;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.models.UserData;
import com.melsano.cell.tracker.models.UserLocation;
import com.melsano.cell.tracker.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.URL;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Every group of ApiClient calls against the server replacement, through the client as the app builds it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApiClientTest {

    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // as SplashActivity.initRemoteConfig does before it builds the client
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        api = ApiClient.getInstance();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void loginStoresUserAndSessionThenCheckUserDeviceFollowsRefreshToken() {
        UserData parent = login("fb-parent", "1", "0", "Pat");
        assertEquals("1", parent.getUserType());
        assertEquals("0", parent.getUserParentId());
        assertEquals(8, parent.getUserRefCode().length());
        assertEquals(parent.getUserRefreshToken(), dbValue("users/" + parent.getUserID() + "/rt"));
        assertEquals("Pat", dbValue("users/" + parent.getUserID() + "/un"));
        assertEquals("1", dbValue("users/" + parent.getUserID() + "/t"));
        assertEquals("1", checkDevice(parent.getUserRefreshToken()).getResponseCode());

        // signing in again answers the same user with a new token: the old session is no longer valid
        UserData again = login("fb-parent", "1", "0", "Pat");
        assertEquals(parent.getUserID(), again.getUserID());
        assertNotEquals(parent.getUserRefreshToken(), again.getUserRefreshToken());
        assertEquals("0", checkDevice(parent.getUserRefreshToken()).getResponseCode());

        assertEquals("1", await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkEmail("", "pat@example.com", cb)).body().getResponseCode());
        ResponseCodeModel bad = await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkEmail("", "pat.example.com", cb)).body();
        assertEquals("0", bad.getResponseCode());
        assertNotNull(bad.getResponseMsg());
        TermsAndCondition terms = await((Consumer<Callback<TermsAndCondition>>) cb -> api.getTermsAndConditionsFaq("", cb)).body();
        assertTrue(terms.getTermsAndFaq().getTermsCondition().startsWith("<h2>"));
    }

    @Test
    public void invitationCodeLeadsToParentAndChildIsStoredUnderIt() {
        UserData parent = login("fb-p", "1", "0", "Pat");
        ResponseCodeModel found = await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkInvitation("", parent.getUserRefCode(), cb)).body();
        assertEquals("1", found.getResponseCode());
        assertEquals(parent.getUserID(), found.getResponseMsg());
        assertEquals("0", await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkInvitation("", "NOSUCH99", cb)).body().getResponseCode());

        UserData child = login("fb-c", "2", parent.getUserRefCode(), "Kim");
        assertEquals("2", child.getUserType());
        assertEquals(parent.getUserID(), child.getUserParentId());
        // a child's own code invites no one
        assertEquals("0", await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkInvitation("", child.getUserRefCode(), cb)).body().getResponseCode());

        HashMap<String, String> remove = new HashMap<>();
        remove.put("userID", child.getUserID());
        assertEquals("1", await((Consumer<Callback<ResponseCodeModel>>) cb -> api.deleteUser("", remove, cb)).body().getResponseCode());
        assertEquals("0", checkDevice(child.getUserRefreshToken()).getResponseCode());
    }

    @Test
    public void geoFencesAreAddedEditedListedAndDeleted() {
        String home = addPlace("0", "Home", "10.0", "20.0", "0");
        String school = addPlace("0", "School", "11.0", "21.0", "0");
        addPlace(home, "Home sweet home", "10.0", "20.0", "1");

        List<GeoFencing> listed = places("getGeoFencing", null);
        assertEquals(2, listed.size());
        assertEquals("Home sweet home", listed.get(0).getPlaceName());
        assertEquals("1", listed.get(0).getUserNotify());
        assertEquals("150", listed.get(1).getPlaceRadius());

        List<GeoFencing> left = places("deleteGeoFencing", home + ",999");
        assertEquals(1, left.size());
        assertEquals(school, left.get(0).getId());
    }

    @Test
    public void enteringAndLeavingAPlaceNotifiesItsOwnerAsAsked() {
        addPlace("0", "Home", "10.0", "20.0", "1"); // arrivals only
        addLocation("10.1", "20.0");   // about 11 km away
        addLocation("10.0005", "20.0"); // about 55 m away: inside 150 m
        addLocation("10.1", "20.0");   // leaves, not asked for

        HashMap<String, String> params = new HashMap<>();
        params.put("userID", "kid");
        List<UserLocation> track = await((Consumer<Callback<com.melsano.cell.tracker.models.UserLocationData>>) cb -> api.getLocation("", params, cb))
                .body().getUserLocation();
        assertEquals(3, track.size());
        assertEquals("10.0005", track.get(1).getLatitude());

        List<Notification> got = notificationsOf("parent");
        assertEquals(1, got.size());
        assertEquals("3", got.get(0).getNotificationType());
        assertEquals("Home", got.get(0).getPlaceName());
        assertEquals("kid", got.get(0).getMemberID());
    }

    @Test
    public void notificationsReachEachListedUserNewestFirst() throws Exception {
        HashMap<String, String> panic = new HashMap<>();
        panic.put("userID", "a,b");
        panic.put("memberID", "parent");
        panic.put("latitude", "1.5");
        panic.put("longitude", "2.5");
        panic.put("notificationType", "2");
        await((Consumer<Callback<ResponseBody>>) cb -> api.notifications("", panic, cb));
        panic.put("userID", "b");
        panic.put("notificationType", "5");
        ResponseBody body = await((Consumer<Callback<ResponseBody>>) cb -> api.notifications("", panic, cb)).body();
        assertTrue(body.string().contains("\"ResponseCode\":\"1\""));

        assertEquals(1, notificationsOf("a").size());
        List<Notification> forB = notificationsOf("b");
        assertEquals(2, forB.size());
        assertEquals("5", forB.get(0).getNotificationType());
        assertEquals("2", forB.get(1).getNotificationType());
        assertEquals("1.5", forB.get(1).getLatitude());

        HashMap<String, String> push = new HashMap<>();
        push.put("tokens", "token-1");
        push.put("title", "Pat");
        push.put("message", "hello");
        push.put("type", "5");
        push.put("memberID", "parent");
        assertTrue(await((Consumer<Callback<ResponseBody>>) cb -> api.sendPush("", push, cb)).body().string().contains("\"ResponseCode\":\"1\""));
    }

    @Test
    public void uploadedProfileImageIsServedUnderItsName() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), "u42");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg));
        ResponseCodeModel answer = await((Consumer<Callback<ResponseCodeModel>>) cb -> api.uploadFile("", userId, file, cb)).body();
        assertEquals("1", answer.getResponseCode());

        // as ProfileFragment builds the picture's address
        String url = FamilyLocatorApplication.remoteConfig.getString("site_url") + "/family_locator/apiTest/profileImage/" + answer.getResponseMsg();
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(jpeg.length, in.readAllBytes().length);
        }
    }

    // ---- helpers ----

    private UserData login(String firebaseId, String type, String code, String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", String.valueOf(System.nanoTime() / 100));
        params.put("userFirebaseId", firebaseId);
        params.put("userName", name);
        params.put("userEmail", "");
        params.put("mobileNumber", "");
        params.put("userProfileUrl", "");
        params.put("userPushToken", "push-" + firebaseId);
        params.put("userType", type);
        params.put("socialLoginType", "Google");
        params.put("userParentId", "0");
        params.put("userSpeedLimit", "0");
        params.put("invitationCode", code);
        params.put("device", "android");
        Response<com.melsano.cell.tracker.models.UserDataAll> r = await(cb -> api.login("", params, cb));
        assertEquals("1", r.body().getResponseCode());
        return r.body().getUserData();
    }

    private ResponseCodeModel checkDevice(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userRefreshToken", token);
        return await((Consumer<Callback<ResponseCodeModel>>) cb -> api.checkUserDevice("", params, cb)).body();
    }

    private String addPlace(String id, String name, String lat, String lng, String notify) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", "parent");
        p.put("memberID", "kid");
        p.put("latitude", lat);
        p.put("longitude", lng);
        p.put("placeName", name);
        p.put("userNotify", notify);
        p.put("placeRadius", "150");
        p.put("placeMonitoringDay", "Mon,Tue,Wed,Thu,Fri,Sat,Sun");
        p.put("monitoringStart", "0:0");
        p.put("monitoringEnd", "23:59");
        p.put("id", id);
        ResponseCodeModel r = await((Consumer<Callback<ResponseCodeModel>>) cb -> api.addGeoFencing("", p, cb)).body();
        assertEquals("1", r.getResponseCode());
        return "0".equals(id) ? r.getResult() : id;
    }

    private List<GeoFencing> places(String call, String ids) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", "parent");
        p.put("memberID", "kid");
        if (ids != null) p.put("geoFencingID", ids);
        GeoFencingData data = await((Consumer<Callback<GeoFencingData>>) cb -> {
            if (ids == null) api.getGeoFencing("", p, cb);
            else api.deleteGeoFencing("", p, cb);
        }).body();
        assertEquals("1", data.getResponseCode());
        return data.getGeoFencing();
    }

    private void addLocation(String lat, String lng) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", "kid");
        p.put("latitude", lat);
        p.put("longitude", lng);
        assertEquals("1", await((Consumer<Callback<ResponseCodeModel>>) cb -> api.addLocation("", p, cb)).body().getResponseCode());
    }

    private List<Notification> notificationsOf(String userId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", userId);
        return await((Consumer<Callback<com.melsano.cell.tracker.models.NotificationsData>>) cb -> api.getNotifications("", p, cb))
                .body().getNotifications();
    }

    private static String dbValue(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(String.valueOf(snapshot.getValue()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return (String) value.get();
    }

    /** Enqueues one call and idles the main looper, where Retrofit delivers, until it answers. */
    private static <T> Response<T> await(Consumer<Callback<T>> call) {
        AtomicReference<Response<T>> response = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> r) {
                response.set(r);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                failure.set(t);
            }
        });
        for (int i = 0; i < 1000 && response.get() == null && failure.get() == null; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (failure.get() != null) throw new AssertionError(failure.get());
        assertNotNull("no answer", response.get());
        assertTrue(response.get().isSuccessful());
        return response.get();
    }
}
