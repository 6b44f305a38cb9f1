/*
 * Declares the Retrofit HTTP endpoints the client calls, one per method, each returning a Call
 * that ApiClient enqueues. GET endpoints pass their inputs as query parameters. Most POST
 * endpoints send a string map as the JSON body, with explicit Authorization and Content-Type
 * headers; one sends multipart form data instead. The Gson converter decodes each reply into the
 * declared model type, or leaves it raw where the type is ResponseBody.
 */
package com.melsano.cell.tracker.api;

import com.melsano.cell.tracker.models.AppSettingsData;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.models.UserLocationData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.HashMap;

public interface ApiService {
    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL has. A base path such as /x/ is replaced, not prefixed.
     */
    @GET("/family_locator/apiTest/checkInvitation")
    Call<ResponseCodeModel> checkInvitation(@Header("Authorization") String auth, @Query("invitationCode") String invitationCode);

    @GET("/family_locator/apiTest/getAppSettings")
    Call<AppSettingsData> getAppSettings(@Header("Authorization") String auth);

    @GET("/family_locator/apiTest/checkEmail")
    Call<ResponseCodeModel> checkEmail(@Header("Authorization") String auth, @Query("userEmail") String userEmail);

    @GET("/family_locator/apiTest/getTermsAndConditionsFaq")
    Call<TermsAndCondition> getTermsAndConditionsFaq(@Header("Authorization") String auth);

    @POST("/family_locator/apiTest/checkUserDevice")
    Call<ResponseCodeModel> checkUserDevice(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @Multipart
    @POST("/family_locator/apiTest/upload.php")
    Call<ResponseCodeModel> uploadFile(@Header("Authorization") String auth, @Part("userId") RequestBody userId, @Part MultipartBody.Part filePart);

    /**
     * The ResponseBody return type bypasses Gson, so any reply text, JSON or not, reaches the
     * caller.
     */
    @POST("/family_locator/apiTest/sendPush")
    Call<ResponseBody> sendPush(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/deleteUser")
    Call<ResponseCodeModel> deleteUser(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    /**
     * Decodes into GeoFencingData, the same shape getGeoFencing returns.
     */
    @POST("/family_locator/apiTest/deleteGeoFencing")
    Call<GeoFencingData> deleteGeoFencing(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/addGeoFencing")
    Call<ResponseCodeModel> addGeoFencing(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/addLocation")
    Call<ResponseCodeModel> addLocation(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/login")
    Call<UserDataAll> login(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/notifications")
    Call<ResponseBody> notifications(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/getLocation")
    Call<UserLocationData> getLocation(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/getNotifications")
    Call<NotificationsData> getNotifications(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);

    @POST("/family_locator/apiTest/getGeoFencing")
    Call<GeoFencingData> getGeoFencing(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @retrofit2.http.Body HashMap<String, String> body);
}
