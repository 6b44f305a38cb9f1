package com.melsano.cell.tracker.api;

import com.melsano.cell.tracker.models.AppSettingsData;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.models.UserLocationData;

import g.c0;
import g.h0;
import g.j0;

import i.a0.f_2;
import i.a0.i_2;
import i.a0.l;
import i.a0.o;
import i.a0.q;
import i.a0.t;
import i.d_2;

import java.util.HashMap;

/**
 * One method per server endpoint. All paths share the "/family_locator/apiTest/" prefix, and only
 * uploadFile's path ends in ".php".
 */
public interface ApiService {
    /**
     * Takes no body map; the only data sent is the code, named "invitationCode".
     */
    @f_2("/family_locator/apiTest/checkInvitation")
    d_2<ResponseCodeModel> checkInvitation(@i_2("Authorization") String auth, @t("invitationCode") String invitationCode);

    @f_2("/family_locator/apiTest/getAppSettings")
    d_2<AppSettingsData> getAppSettings(@i_2("Authorization") String auth);

    @f_2("/family_locator/apiTest/checkEmail")
    d_2<ResponseCodeModel> checkEmail(@i_2("Authorization") String auth, @t("userEmail") String userEmail);

    @f_2("/family_locator/apiTest/getTermsAndConditionsFaq")
    d_2<TermsAndCondition> getTermsAndConditionsFaq(@i_2("Authorization") String auth);

    /**
     * For methods with a contentType argument, the caller must supply that value, and ApiClient
     * always passes "application/json".
     */
    @o("/family_locator/apiTest/checkUserDevice")
    d_2<ResponseCodeModel> checkUserDevice(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    /**
     * Takes no contentType and no map; userId and filePart are its only data.
     */
    @l
    @o("/family_locator/apiTest/upload.php")
    d_2<ResponseCodeModel> uploadFile(@i_2("Authorization") String auth, @q("userId") h0 userId, @q c0.b_2 filePart);

    /**
     * sendPush and notifications are not typed to a model class in this package, so the caller has
     * to read their responses.
     */
    @o("/family_locator/apiTest/sendPush")
    d_2<j0> sendPush(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/deleteUser")
    d_2<ResponseCodeModel> deleteUser(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    /**
     * Answers with GeoFencingData, unlike the add and delete calls, which answer with
     * ResponseCodeModel.
     */
    @o("/family_locator/apiTest/deleteGeoFencing")
    d_2<GeoFencingData> deleteGeoFencing(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/addGeoFencing")
    d_2<ResponseCodeModel> addGeoFencing(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/addLocation")
    d_2<ResponseCodeModel> addLocation(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/login")
    d_2<UserDataAll> login(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/notifications")
    d_2<j0> notifications(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/getLocation")
    d_2<UserLocationData> getLocation(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/getNotifications")
    d_2<NotificationsData> getNotifications(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);

    @o("/family_locator/apiTest/getGeoFencing")
    d_2<GeoFencingData> getGeoFencing(@i_2("Authorization") String auth, @i_2("Content-Type") String contentType, @i.a0.a HashMap<String, String> body);
}
