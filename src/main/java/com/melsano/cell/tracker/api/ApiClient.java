/*
 * Sends the app's HTTP requests asynchronously through one shared Retrofit service. getInstance
 * builds it on first use, reading the base URL from remote configuration at that moment, and later
 * calls reuse it. Each public method forwards the authorization string to the matching ApiService
 * method; for most POST endpoints it also forwards a fixed JSON content type and a string map
 * body. It then enqueues the call, so the outcome reaches the caller's callback rather than a
 * return value.
 */
package com.melsano.cell.tracker.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.melsano.cell.tracker.constants.AppConstants;
import com.melsano.cell.tracker.models.AppSettingsData;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.models.UserLocationData;
import com.melsano.cell.tracker.utils.TrackerUtils;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import java.util.HashMap;

public class ApiClient {
    private static ApiClient instance;
    /**
     * Static but assigned by the constructor, so it is set only once getInstance has run.
     */
    private static ApiService apiService;

    private ApiClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Lenient parsing accepts loosely formed JSON, such as unquoted names, instead of failing
        // on the reply.
        Gson gson = new GsonBuilder().setLenient().create();

        // Retrofit service with a Gson converter; the base URL comes from the remote config
        apiService = new Retrofit.Builder()
                .baseUrl(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey))
                .client(clientBuilder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .build()
                .create(ApiService.class);
    }

    /**
     * The remote config value is read once, on the first call. Retrofit throws from the
     * constructor if that base URL's path does not end in a slash.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Returns at once. On Android, Retrofit delivers onResponse or onFailure on the main thread,
     * and an error status still reaches onResponse, with a null body.
     */
    public void getTermsAndConditionsFaq(String auth, retrofit2.Callback<TermsAndCondition> callback) {
        apiService.getTermsAndConditionsFaq(auth).enqueue(callback);
    }

    /**
     * The map becomes a flat JSON object, e.g. a→"1" is sent as {"a":"1"}.
     */
    public void login(String auth, HashMap<String, String> params, retrofit2.Callback<UserDataAll> callback) {
        apiService.login(auth, "application/json", params).enqueue(callback);
    }

    public void getGeoFencing(String auth, HashMap<String, String> params, retrofit2.Callback<GeoFencingData> callback) {
        apiService.getGeoFencing(auth, "application/json", params).enqueue(callback);
    }

    public void addGeoFencing(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.addGeoFencing(auth, "application/json", params).enqueue(callback);
    }

    public void getLocation(String auth, HashMap<String, String> params, retrofit2.Callback<UserLocationData> callback) {
        apiService.getLocation(auth, "application/json", params).enqueue(callback);
    }

    public void addLocation(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.addLocation(auth, "application/json", params).enqueue(callback);
    }

    public void getNotifications(String auth, HashMap<String, String> params, retrofit2.Callback<NotificationsData> callback) {
        apiService.getNotifications(auth, "application/json", params).enqueue(callback);
    }

    /**
     * The callback receives the unparsed ResponseBody, so the caller reads the text itself.
     */
    public void notifications(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseBody> callback) {
        apiService.notifications(auth, "application/json", params).enqueue(callback);
    }

    public void deleteUser(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.deleteUser(auth, "application/json", params).enqueue(callback);
    }

    public void checkUserDevice(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.checkUserDevice(auth, "application/json", params).enqueue(callback);
    }

    public void deleteGeoFencing(String auth, HashMap<String, String> params, retrofit2.Callback<GeoFencingData> callback) {
        apiService.deleteGeoFencing(auth, "application/json", params).enqueue(callback);
    }

    /**
     * The code goes out as a URL-encoded invitationCode query parameter, with no body or
     * Content-Type.
     */
    public void checkInvitation(String auth, String invitationCode, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.checkInvitation(auth, invitationCode).enqueue(callback);
    }

    public void getAppSettings(String auth, retrofit2.Callback<AppSettingsData> callback) {
        apiService.getAppSettings(auth).enqueue(callback);
    }

    public void sendPush(String auth, HashMap<String, String> params, retrofit2.Callback<ResponseBody> callback) {
        apiService.sendPush(auth, "application/json", params).enqueue(callback);
    }

    public void checkEmail(String auth, String userEmail, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.checkEmail(auth, userEmail).enqueue(callback);
    }

    /**
     * Multipart: userId becomes a part named userId, and filePart must already carry its own name
     * and file body.
     */
    public void uploadFile(String auth, RequestBody userId, MultipartBody.Part filePart, retrofit2.Callback<ResponseCodeModel> callback) {
        apiService.uploadFile(auth, userId, filePart).enqueue(callback);
    }
}
