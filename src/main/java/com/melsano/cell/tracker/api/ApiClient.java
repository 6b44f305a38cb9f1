package com.melsano.cell.tracker.api;

import c.b.d.f_2;
import c.b.d.g_2;

import com.melsano.cell.tracker.constants.AppConstants;
import com.melsano.cell.tracker.models.AppSettingsData;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.models.UserLocationData;
import com.melsano.cell.tracker.utils.TrackerUtils;

import g.c0;
import g.d0;
import g.h0;
import g.j0;

import i.u;

import java.util.HashMap;

/**
 * Single shared entry point for all server calls. Each method passes its arguments unchanged to
 * ApiService and hands the outcome to the given callback; none returns a value itself.
 */
public class ApiClient {
    private static ApiClient instance;
    private static ApiService apiService;

    /**
     * Private, so getInstance is the only way to build the client. The base URL is read from
     * remote config once, here, so a later change to that value has no effect on the existing
     * client.
     */
    private ApiClient() {
        d0.b_2 clientBuilder = new d0.b_2();
        f_2 gson = new g_2().d().b();

        // Retrofit service with a Gson converter; the base URL comes from the remote config
        apiService = new u.b_2()
                .b(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey))
                .f(clientBuilder.a())
                .a(i.z.a.a.f(gson))
                .d()
                .b(ApiService.class);
    }

    /**
     * Builds the client lazily on the first call and returns that same object on every later call.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void getTermsAndConditionsFaq(String auth, i.f_2<TermsAndCondition> callback) {
        apiService.getTermsAndConditionsFaq(auth).K(callback);
    }

    /**
     * Every call that carries a params map passes the fixed string "application/json" as
     * contentType and sends params as the body map.
     */
    public void login(String auth, HashMap<String, String> params, i.f_2<UserDataAll> callback) {
        apiService.login(auth, "application/json", params).K(callback);
    }

    public void getGeoFencing(String auth, HashMap<String, String> params, i.f_2<GeoFencingData> callback) {
        apiService.getGeoFencing(auth, "application/json", params).K(callback);
    }

    public void addGeoFencing(String auth, HashMap<String, String> params, i.f_2<ResponseCodeModel> callback) {
        apiService.addGeoFencing(auth, "application/json", params).K(callback);
    }

    public void getLocation(String auth, HashMap<String, String> params, i.f_2<UserLocationData> callback) {
        apiService.getLocation(auth, "application/json", params).K(callback);
    }

    public void addLocation(String auth, HashMap<String, String> params, i.f_2<ResponseCodeModel> callback) {
        apiService.addLocation(auth, "application/json", params).K(callback);
    }

    public void getNotifications(String auth, HashMap<String, String> params, i.f_2<NotificationsData> callback) {
        apiService.getNotifications(auth, "application/json", params).K(callback);
    }

    public void notifications(String auth, HashMap<String, String> params, i.f_2<j0> callback) {
        apiService.notifications(auth, "application/json", params).K(callback);
    }

    public void deleteUser(String auth, HashMap<String, String> params, i.f_2<ResponseCodeModel> callback) {
        apiService.deleteUser(auth, "application/json", params).K(callback);
    }

    public void checkUserDevice(String auth, HashMap<String, String> params, i.f_2<ResponseCodeModel> callback) {
        apiService.checkUserDevice(auth, "application/json", params).K(callback);
    }

    public void deleteGeoFencing(String auth, HashMap<String, String> params, i.f_2<GeoFencingData> callback) {
        apiService.deleteGeoFencing(auth, "application/json", params).K(callback);
    }

    /**
     * checkInvitation, getAppSettings, checkEmail and getTermsAndConditionsFaq take neither a
     * params map nor a contentType argument.
     */
    public void checkInvitation(String auth, String invitationCode, i.f_2<ResponseCodeModel> callback) {
        apiService.checkInvitation(auth, invitationCode).K(callback);
    }

    public void getAppSettings(String auth, i.f_2<AppSettingsData> callback) {
        apiService.getAppSettings(auth).K(callback);
    }

    public void sendPush(String auth, HashMap<String, String> params, i.f_2<j0> callback) {
        apiService.sendPush(auth, "application/json", params).K(callback);
    }

    public void checkEmail(String auth, String userEmail, i.f_2<ResponseCodeModel> callback) {
        apiService.checkEmail(auth, userEmail).K(callback);
    }

    /**
     * uploadFile also takes no contentType; userId and filePart are passed as two separate
     * arguments.
     */
    public void uploadFile(String auth, h0 userId, c0.b_2 filePart, i.f_2<ResponseCodeModel> callback) {
        apiService.uploadFile(auth, userId, filePart).K(callback);
    }
}
