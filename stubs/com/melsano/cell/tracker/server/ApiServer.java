// Stand-in for the family-locator API server (paths /family_locator/apiTest/... of ApiService): a
// small working replacement, a plain HTTP server on 127.0.0.1:18089 (remote config site_url) with
// in-memory storage. Each endpoint computes its answer from what was sent, as the JSON the models
// read: "ResponseCode" "1" on success, otherwise "0" with a "ResponseMsg". The Authorization header
// is taken as sent. login also writes users/<userID> rt, un, t, p, pt into the Realtime Database
// stand-in, which runs in the same process, and tells a parent of a child joining (notification 1).
package com.melsano.cell.tracker.server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final int PORT = 18089;
    private static final String PREFIX = "/family_locator/apiTest/";

    /** The server's own settings, answered by getAppSettings. */
    private static final String[][] APP_SETTINGS = {
            {"id", "1"}, {"currentVersion", "75"}, {"locationUpdateTimeInterval", "30"}, {"month", "2.99"}, {"year", "29.99"}};
    private static final String TERMS = "<h2>Terms and Conditions</h2><p>Members share their location only with the "
            + "family that invited them. Locations, places and messages are kept to run the service and are removed "
            + "with the account.</p>";
    private static final String FAQ = "<h2>FAQ</h2><p><b>How do I add a member?</b> Share your 8-character "
            + "invitation code; the member signs in with it.</p>";

    private static HttpServer server;
    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();

    // storage: every record is a map of the JSON keys the models read
    private static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private static final List<Map<String, String>> places = new ArrayList<>();
    private static final List<Map<String, String>> locations = new ArrayList<>();
    private static final List<Map<String, String>> notifications = new ArrayList<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static long lastId;

    private ApiServer() {
    }

    /** Starts the server on 127.0.0.1:18089 with empty storage; does nothing when it already runs. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        // another process (a test run beside this one) may hold the port for a while: wait up to a minute
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (tries == 300) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Stops the server and drops what it stored; does nothing when it is not running. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        users.clear();
        places.clear();
        locations.clear();
        notifications.clear();
        images.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // a target such as "//family_locator/..." (site_url ending in "/" plus "/family_locator") reads as an authority
            URI uri = ex.getRequestURI();
            String path = ((uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() : "")
                    + uri.getPath()).replaceAll("/+", "/");
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(PREFIX.length());
            byte[] body = readAll(ex.getRequestBody());
            if (name.startsWith("profileImage/")) {
                byte[] image;
                synchronized (ApiServer.class) {
                    image = images.get(name.substring("profileImage/".length()));
                }
                if (image == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", image);
                return;
            }
            Map<String, Object> answer;
            synchronized (ApiServer.class) {
                answer = answer(name, ex, body);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> answer(String name, HttpExchange ex, byte[] body) {
        switch (name) {
            case "checkEmail":
                return checkEmail(query(ex).get("userEmail"));
            case "checkInvitation":
                return checkInvitation(query(ex).get("invitationCode"));
            case "getAppSettings":
                return getAppSettings();
            case "getTermsAndConditionsFaq":
                return getTermsAndConditionsFaq();
            case "upload.php":
                return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        Map<String, String> p = json(body);
        switch (name) {
            case "login":
                return login(p);
            case "checkUserDevice":
                return checkUserDevice(p);
            case "deleteUser":
                return deleteUser(p);
            case "addGeoFencing":
                return addGeoFencing(p);
            case "getGeoFencing":
                return placesOf(p.get("userID"), p.get("memberID"), "Places found");
            case "deleteGeoFencing":
                return deleteGeoFencing(p);
            case "addLocation":
                return addLocation(p);
            case "getLocation":
                return getLocation(p);
            case "notifications":
                return storeNotifications(p);
            case "getNotifications":
                return getNotifications(p);
            case "sendPush":
                return sendPush(p);
            default:
                return null;
        }
    }

    // ---- endpoints ----

    private static Map<String, Object> login(Map<String, String> p) {
        String firebaseId = p.get("userFirebaseId");
        if (empty(firebaseId)) return fail("userFirebaseId is required");
        Map<String, String> user = null;
        for (Map<String, String> u : users.values()) {
            if (firebaseId.equals(u.get("userFirebaseId"))) user = u;
        }
        if (user == null) {
            if (!"1".equals(p.get("userType")) && !"2".equals(p.get("userType"))) return fail("Invalid user type");
            String parentId = "0";
            if ("2".equals(p.get("userType"))) {
                Map<String, String> parent = parentWithCode(p.get("invitationCode"));
                if (parent == null) return fail("Invalid invitation code");
                parentId = parent.get("userID");
            }
            String id = p.get("userID");
            if (empty(id) || users.containsKey(id)) id = nextId();
            user = new LinkedHashMap<>();
            user.put("userID", id);
            for (String key : new String[]{"userFirebaseId", "userName", "userEmail", "mobileNumber", "userProfileUrl",
                    "userPushToken", "userType", "socialLoginType"}) {
                user.put(key, p.get(key) == null ? "" : p.get(key));
            }
            user.put("userParentId", parentId);
            user.put("userSpeedLimit", empty(p.get("userSpeedLimit")) ? "0" : p.get("userSpeedLimit"));
            user.put("userRefCode", newRefCode());
            users.put(id, user);
            // the parent hears that the child joined the family
            if (!"0".equals(parentId)) notify(parentId, id, "0", "0", "1", null);
        } else if (!empty(p.get("userPushToken"))) {
            user.put("userPushToken", p.get("userPushToken"));
        }
        user.put("userRefreshToken", randomText(32, "abcdefghijklmnopqrstuvwxyz0123456789"));

        DatabaseReference record = FirebaseDatabase.getInstance().getReference("users").child(user.get("userID"));
        record.child("rt").setValue(user.get("userRefreshToken"));
        record.child("un").setValue(user.get("userName"));
        record.child("t").setValue(Integer.parseInt(user.get("userType")));
        record.child("p").setValue(user.get("userProfileUrl"));
        record.child("pt").setValue(user.get("userPushToken"));

        Map<String, Object> answer = ok("Login successful");
        answer.put("UserData", new LinkedHashMap<>(user));
        return answer;
    }

    private static Map<String, Object> checkEmail(String email) {
        if (email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]{2,}")) return ok("Valid email address");
        return fail("Please use a valid email address");
    }

    private static Map<String, Object> checkInvitation(String code) {
        Map<String, String> parent = parentWithCode(code);
        if (parent == null) return fail("Invalid invitation code");
        return ok(parent.get("userID"));
    }

    private static Map<String, Object> checkUserDevice(Map<String, String> p) {
        String token = p.get("userRefreshToken");
        for (Map<String, String> u : users.values()) {
            if (!empty(token) && token.equals(u.get("userRefreshToken"))) return ok("Valid device");
        }
        return fail("Session expired, please sign in again");
    }

    private static Map<String, Object> deleteUser(Map<String, String> p) {
        if (users.remove(p.get("userID")) == null) return fail("User not found");
        return ok("User deleted");
    }

    private static Map<String, Object> getAppSettings() {
        Map<String, String> settings = new LinkedHashMap<>();
        for (String[] kv : APP_SETTINGS) settings.put(kv[0], kv[1]);
        Map<String, Object> answer = ok("App settings");
        answer.put("AppSettings", settings);
        return answer;
    }

    private static Map<String, Object> getTermsAndConditionsFaq() {
        Map<String, String> terms = new LinkedHashMap<>();
        terms.put("id", "1");
        terms.put("terms_condition", TERMS);
        terms.put("faq", FAQ);
        terms.put("created_date", "2021-01-01 00:00:00");
        Map<String, Object> answer = ok("Terms and FAQ");
        answer.put("TermsAndFaq", terms);
        return answer;
    }

    private static final String[] PLACE_KEYS = {"userID", "memberID", "latitude", "longitude", "placeName", "userNotify",
            "placeRadius", "placeMonitoringDay", "monitoringStart", "monitoringEnd"};

    private static Map<String, Object> addGeoFencing(Map<String, String> p) {
        String id = p.get("id");
        Map<String, String> place;
        if (empty(id) || "0".equals(id)) {
            place = new LinkedHashMap<>();
            place.put("id", nextId());
            place.put("createdDate", utcNow());
            places.add(place);
        } else {
            place = find(places, "id", id);
            if (place == null) return fail("Place not found");
        }
        for (String key : PLACE_KEYS) place.put(key, p.get(key));
        Map<String, Object> answer = ok(empty(id) || "0".equals(id) ? "Place added" : "Place updated");
        answer.put("Result", place.get("id"));
        return answer;
    }

    private static Map<String, Object> placesOf(String userId, String memberId, String message) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> place : places) {
            if (same(userId, place.get("userID")) && same(memberId, place.get("memberID"))) list.add(place);
        }
        Map<String, Object> answer = ok(message);
        answer.put("GeoFencing", list);
        return answer;
    }

    private static Map<String, Object> deleteGeoFencing(Map<String, String> p) {
        String ids = p.get("geoFencingID");
        if (empty(ids)) return fail("No place selected");
        List<String> chosen = new ArrayList<>();
        for (String id : ids.split(",")) chosen.add(id.trim());
        places.removeIf(place -> chosen.contains(place.get("id")) && same(p.get("userID"), place.get("userID"))
                && same(p.get("memberID"), place.get("memberID")));
        return placesOf(p.get("userID"), p.get("memberID"), "Places deleted");
    }

    private static Map<String, Object> addLocation(Map<String, String> p) {
        String member = p.get("userID");
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("latitude"));
            lng = Double.parseDouble(p.get("longitude"));
        } catch (RuntimeException e) {
            return fail("Invalid location");
        }
        Map<String, String> previous = null;
        for (Map<String, String> l : locations) {
            if (same(member, l.get("userID"))) previous = l;
        }
        Map<String, String> location = new LinkedHashMap<>();
        location.put("id", nextId());
        location.put("userID", member);
        location.put("latitude", p.get("latitude"));
        location.put("longitude", p.get("longitude"));
        location.put("createdDate", utcNow());
        locations.add(location);

        // a crossing of one of this member's places, on a monitored day and time, is told to the place's owner
        for (Map<String, String> place : places) {
            if (!same(member, place.get("memberID")) || !monitoredNow(place)) continue;
            boolean inside = inside(place, lat, lng);
            boolean wasInside = previous != null
                    && inside(place, Double.parseDouble(previous.get("latitude")), Double.parseDouble(previous.get("longitude")));
            String notify = place.get("userNotify");
            if (inside && !wasInside && !"2".equals(notify)) {
                notify(place.get("userID"), member, p.get("latitude"), p.get("longitude"), "3", place);
            } else if (!inside && wasInside && !"1".equals(notify)) {
                notify(place.get("userID"), member, p.get("latitude"), p.get("longitude"), "4", place);
            }
        }
        Map<String, Object> answer = ok("Location added");
        answer.put("Result", location.get("id"));
        return answer;
    }

    private static Map<String, Object> getLocation(Map<String, String> p) {
        String member = empty(p.get("memberID")) ? p.get("userID") : p.get("memberID");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> l : locations) {
            if (same(member, l.get("userID"))) list.add(l);
        }
        Map<String, Object> answer = ok("Locations found");
        answer.put("UserLocation", list);
        return answer;
    }

    private static Map<String, Object> storeNotifications(Map<String, String> p) {
        String ids = p.get("userID");
        if (empty(ids) || empty(p.get("notificationType"))) return fail("userID and notificationType are required");
        int count = 0;
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            notify(id.trim(), p.get("memberID"), p.get("latitude"), p.get("longitude"), p.get("notificationType"), null);
            count++;
        }
        Map<String, Object> answer = ok("Notification sent");
        answer.put("Result", String.valueOf(count));
        return answer;
    }

    private static Map<String, Object> getNotifications(Map<String, String> p) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (same(p.get("userID"), notifications.get(i).get("userID"))) list.add(notifications.get(i));
        }
        Map<String, Object> answer = ok("Notifications found");
        answer.put("Notifications", list);
        return answer;
    }

    private static Map<String, Object> sendPush(Map<String, String> p) {
        String tokens = p.get("tokens");
        if (empty(tokens)) return fail("No device to send to");
        int count = 0;
        for (String token : tokens.split(",")) {
            if (!token.trim().isEmpty()) count++;
        }
        Map<String, Object> answer = ok("Push sent");
        answer.put("Result", String.valueOf(count));
        return answer;
    }

    private static Map<String, Object> upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] userId = parts.get("userId");
        byte[] file = parts.get("file");
        if (userId == null || file == null || file.length == 0) return fail("userId and file are required");
        String owner = new String(userId, StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9_-]", "");
        String fileName = owner + "_" + nextId() + ".jpg";
        images.put(fileName, file);
        return ok(fileName);
    }

    // ---- rules ----

    private static Map<String, String> parentWithCode(String code) {
        if (empty(code)) return null;
        for (Map<String, String> u : users.values()) {
            if ("1".equals(u.get("userType")) && code.equals(u.get("userRefCode"))) return u;
        }
        return null;
    }

    private static void notify(String userId, String memberId, String lat, String lng, String type, Map<String, String> place) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", nextId());
        n.put("userID", userId);
        n.put("memberID", memberId);
        n.put("latitude", lat);
        n.put("longitude", lng);
        n.put("notificationType", type);
        n.put("geoFencingID", place == null ? "0" : place.get("id"));
        n.put("placeName", place == null ? "" : place.get("placeName"));
        n.put("createdDate", utcNow());
        notifications.add(n);
    }

    /** Today (by its English short name, e.g. "Mon") is one of the place's days, and now lies in its start-end window. */
    private static boolean monitoredNow(Map<String, String> place) {
        Date now = new Date();
        String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(now);
        String days = place.get("placeMonitoringDay");
        if (days == null || !Arrays.asList(days.replace(" ", "").split(",")).contains(day)) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int start = minutes(place.get("monitoringStart"), 0);
        int end = minutes(place.get("monitoringEnd"), 24 * 60 - 1);
        return start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
    }

    /** "H:m" (as the app sends it, e.g. "9:5") to minutes of the day. */
    private static int minutes(String time, int fallback) {
        try {
            String[] hm = time.trim().split(":");
            return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean inside(Map<String, String> place, double lat, double lng) {
        double pLat = Double.parseDouble(place.get("latitude"));
        double pLng = Double.parseDouble(place.get("longitude"));
        double dLat = Math.toRadians(lat - pLat), dLng = Math.toRadians(lng - pLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(pLat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double metres = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
        return metres <= Double.parseDouble(place.get("placeRadius"));
    }

    // ---- plumbing ----

    private static Map<String, Object> ok(String message) {
        return envelope("1", message, "Success");
    }

    private static Map<String, Object> fail(String message) {
        return envelope("0", message, "Failure");
    }

    private static Map<String, Object> envelope(String code, String message, String result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", code);
        answer.put("ResponseMsg", message);
        answer.put("Result", result);
        answer.put("TimeZone", "UTC");
        return answer;
    }

    private static String nextId() {
        return String.valueOf(++lastId);
    }

    private static String newRefCode() {
        String code;
        do {
            code = randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (parentWithCode(code) != null);
        return code;
    }

    private static String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (same(value, m.get(key))) return m;
        }
        return null;
    }

    private static Map<String, String> json(byte[] body) {
        Map<String, String> map = gson.fromJson(new String(body, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {
                }.getType());
        return map == null ? new HashMap<>() : map;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The parts of a multipart/form-data body by their form names. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start > body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
