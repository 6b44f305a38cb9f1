package com.melsano.cell.tracker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.orm.SugarDb;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.LoginActivity;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.AppSettingsData;
import com.melsano.cell.tracker.utils.loader.LoaderConfig;
import com.melsano.cell.tracker.utils.loader.LoaderDialog;
import com.melsano.cell.tracker.utils.loader.SimpleArcLoader;

import dbmodel.FeatureUnlocked;
import dbmodel.User;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Instance methods read the context passed to the constructor; the static helpers take their own
 * context as a parameter or use none.
 */
public class TrackerUtils {

    /**
     * Stored at construction. It backs system-service lookups, toasts, string resources, the
     * geocoder and the signing-hash lookup.
     */
    private final Context context;

    public FirebaseAuth auth;
    public FirebaseDatabase database;
    /**
     * Created lazily by showLoader and kept for the life of this object, so isLoaderShowing and
     * hideLoader always act on that one dialog.
     */
    public LoaderDialog loaderDialog;
    /**
     * Base64 text of the app's signing-certificate digest. fetchAppSettings sends it with the
     * settings request, and it stays null if the package lookup fails.
     */
    public String hashKey;
    /**
     * Local store for the login state, the current user and the app settings that fetchAppSettings
     * writes.
     */
    public DatabaseHelper settings;

    public TrackerUtils(Context context) {
        this.context = context;
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        // The field has no initializer, so this check always passes here and every new instance
        // hashes the signing certificate again.
        if(hashKey == null){
            hashKey = computeSigningHash();
            Log.d("HashKey", hashKey);
        }
        // Same pattern as above: a fresh DatabaseHelper is made for each instance.
        if (settings == null) settings = new DatabaseHelper();
    }

    /**
     * Runs as the AdLoader callback from loadNativeAd. The key picks the layout: 1 uses the dialog
     * layout, 2 uses the profile-detail layout with its reduced binder, and any other value uses
     * the default unified layout.
     */
    private void populateNativeAd(View layout, int key, Activity activity, NativeAd nativeAd) {

        NativeAdView adView = null;
        FrameLayout frameLayout = layout.findViewById(R.id.frameAd);

        if (key == 1) {
            adView = (NativeAdView) activity
                    .getLayoutInflater()
                    .inflate(R.layout.ad_unified_dialog, null);
            bindUnifiedAd(nativeAd, adView);
        } else {
            if (key == 2) {
                adView = (NativeAdView) activity
                        .getLayoutInflater()
                        .inflate(R.layout.ad_profile_detail, null);
                bindProfileAd(nativeAd, adView);
            } else {
                adView = (NativeAdView) activity
                        .getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                bindUnifiedAd(nativeAd, adView);
            }
        }

        // If the host layout has no frameAd container, the bound ad view is simply not attached
        // anywhere.
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }

    }

    /**
     * Writes the Firebase installation token under users/<appUID>/pt. It writes only when the
     * token is non-empty and a user is logged in, so a logged-out device stores nothing.
     */
    private void saveToken(InstallationTokenResult result){
        String firebaseToken = result.getToken();
        if(!firebaseToken.isEmpty() && settings.isUserLoggedIn()){
            User user = settings.findUser();
            database.getReference("users").child(user.appUID).child("pt").setValue(firebaseToken);
        }
    }

    /**
     * Logs a "Module" analytics event with the module name in the bundle. It relies on the
     * application's static firebaseAnalytics already being set.
     */
    public static void logModule(String moduleName){

        Bundle bundle = new Bundle();
        bundle.putString("ModuleName", moduleName);
        FamilyLocatorApplication.firebaseAnalytics.logEvent("Module", bundle);
    }

    /**
     * Reads the same default-preferences key that setRequestingLocationUpdates writes, and returns
     * false until it has been set.
     */
    public static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("requesting_location_updates", false);
    }

    /**
     * apply() writes asynchronously, but a read straight after in the same process already sees
     * the new value.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("requesting_location_updates", requestingLocationUpdates)
                .apply();
    }

    public static void cancelNotification(Context context, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, this throws NullPointerException rather than
        // skipping the cancel.
        Objects.requireNonNull(notificationManager).cancel(notificationId);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Registers each asset view with the NativeAdView, fills in headline, button and icon, and
     * only then calls setNativeAd so the SDK can attach clicks and impressions to the registered
     * views. Any exception is printed and swallowed, which leaves the ad partly bound.
     */
    private void bindUnifiedAd(NativeAd nativeAd, NativeAdView adView) {

        try{

            adView.setMediaView(adView.findViewById(R.id.ad_media));

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            adView.setIconView(adView.findViewById(R.id.ad_app_icon));

            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

            if (adView.getHeadlineView() != null){
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            // With no call-to-action text, the button becomes INVISIBLE rather than GONE, so the
            // layout keeps its space.
            if (nativeAd.getCallToAction() == null) {
                if (adView.getCallToActionView() != null){
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                }
            } else {
                if (adView.getCallToActionView() != null){
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                }
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                if (adView.getIconView() != null){
                    adView.getIconView().setVisibility(View.GONE);
                }
            } else {
                if (adView.getIconView() != null){
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                }
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Profile variant of the binder: it registers only headline, call-to-action and icon, with no
     * media or star views, and it sets the button text without hiding it when that text is null.
     */
    private void bindProfileAd(NativeAd nativeAd, NativeAdView adView) {

        try{

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            adView.setIconView(adView.findViewById(R.id.ad_app_icon));

            if (adView.getHeadlineView() != null){
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            if (adView.getCallToActionView() != null){
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

                if (nativeAd.getIcon() == null) {
                    if (adView.getIconView() != null){
                        adView.getIconView().setVisibility(View.GONE);
                    }
                } else {
                    if (adView.getIconView() != null){
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    }
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

            adView.setNativeAd(nativeAd);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Width in dp is pixels divided by density: for example, 1080 px at density 2.75 gives 392 dp.
     * It falls back to 350 dp if the display metrics can't be read.
     */
    public static AdSize getAdSize(Context context) {
        // Determine the screen width (converted to DP units).
        int adWidth = 350;
        try{
            adWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
        }
        catch (Exception e){
        }

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Lazily fills the shared application field with the Remote Config singleton, so callers may
     * reach this before the application has set it.
     */
    public static String getRemoteConfigValue(String key){

        if(FamilyLocatorApplication.remoteConfig == null)
            FamilyLocatorApplication.remoteConfig = FirebaseRemoteConfig.getInstance();

        return FamilyLocatorApplication.remoteConfig.getString(key);
    }

    /**
     * Uses the device's default time zone with English digits, for example "2023-…" style
     * "yyyy-MM-dd HH:mm:ss" text in local time.
     */
    public static String getCurrentDateTime(){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * toDays truncates toward zero, so 4 days 23 hours gives 4, and a negative span such as -1.5
     * days gives -1.
     */
    private int daysBetween(long from, long to){
        long diff = to - from;
        long diffDays = 0;
        try{
            diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        }
        catch (Exception e){
            return 0;
        }
        return (int) diffDays;
    }

    public static String getRunningMessage(Context context) {
        return context.getString(R.string.family_locator_is_running);
    }

    /**
     * Any failure, including a missing Wi-Fi service, is reported as false.
     */
    public boolean isWifiEnabled() {

        try{
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return Objects.requireNonNull(wifiManager).isWifiEnabled();
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Builds an adaptive anchored banner inside linearBannerContainer and returns early if the
     * layout lacks that container. The ad unit id comes from the small_banner string resource.
     */
    public void loadBannerAd(Activity activity, View layout) {

        // Create the banner ad view.
        AdView adView = new AdView(activity);
        LinearLayout adContainerView = layout.findViewById(R.id.linearBannerContainer);

        if(adContainerView == null) return;

        adView.setAdUnitId(activity.getString(R.string.small_banner));

        // The view is added before its size is set and the ad is requested, so it is already
        // attached when loadAd runs.
        adContainerView.addView(adView);

        // Request an ad.
        try{
            AdRequest adRequest = new AdRequest.Builder().build();

            int adWidth = 350;
            try{
                // The width is computed the same way as in getAdSize, but from the constructor's
                // context; the size itself is then taken for the activity.
                adWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));

            adView.loadAd(adRequest);

            adView.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Requests one native ad asynchronously. When it arrives, populateNativeAd inflates the layout
     * chosen by key and puts it into the layout's frameAd container. Any exception while building
     * or starting the request is swallowed, and no ad appears.
     */
    @SuppressLint("InflateParams")
    public void loadNativeAd(Activity activity, View layout, int key){

        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.ad_unit_id));
            // The lambda captures layout, key and activity, so the ad is placed into whatever that
            // layout is at load time.
            builder.forNativeAd(nativeAd -> populateNativeAd(layout, key, activity, nativeAd));

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            adLoader.loadAd(TrackerUtils.buildAdRequest());

        }
        catch (Exception e){
        }
    }

    /**
     * Opens the system share chooser with the link as plain text. The passed context must be able
     * to start activities.
     */
    public void shareLink(Context context, String link){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share link using"));
    }

    public void showSnackbar(Activity activity, String message) {

        // Skips a null or destroyed activity, where the snackbar would have no view to attach to.
        if(activity == null || activity.isDestroyed()) return;

        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        // Looks up the Material snackbar's own text view by its library id to recolour the message
        // white on the primary colour.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Ends the session in a fixed order: Facebook logout, Google sign-out and access revoke (with
     * empty listeners, so their results are ignored), then Firebase sign-out, then a full wipe of
     * the local Sugar database, and finally a jump to LoginActivity. Any exception shows a generic
     * toast and stops the remaining steps.
     */
    public void signOut(Activity activity) {

        try{

            LoginManager.getInstance().logOut();

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

            GoogleSignInClient googleClient = GoogleSignIn.getClient(context, gso);
            googleClient.signOut().addOnCompleteListener(activity, task -> {

            });
            googleClient.revokeAccess().addOnCompleteListener(activity, task -> {

            });

            auth.signOut();

            // Sugar is terminated before the tables are dropped and re-initialised before they are
            // recreated, so the database rebuilt on the last step is empty and every local record
            // is gone.
            com.orm.SugarContext.terminate();

            com.orm.SchemaGenerator schemaGenerator = new com.orm.SchemaGenerator(context.getApplicationContext());
            schemaGenerator.deleteTables(new SugarDb(context.getApplicationContext()).getDB());
            com.orm.SugarContext.init(context.getApplicationContext());

            schemaGenerator.createDatabase(new SugarDb(context.getApplicationContext()).getDB());

            // LoginActivity is started only while MainActivity is alive. FLAG_ACTIVITY_NEW_TASK is
            // needed because the stored context may not be an activity.
            if(MainActivity.currentActivity != null && !MainActivity.currentActivity.isDestroyed()){

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MainActivity.currentActivity.finish();
            }
        }
        catch (Exception e){
            showToast(context.getString(R.string.something_went_wrong));
        }
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * forceRefresh false lets Firebase return its cached installation token, and saveToken runs
     * only on success; a failure stores nothing.
     */
    public void fetchToken(){

        FirebaseInstallations.getInstance().getToken(false)
                .addOnSuccessListener(this::saveToken);
    }

    /**
     * Takes the SHA digest of signing certificates and Base64-encodes it without line breaks. Each
     * loop overwrites the result, so with several signatures the last one wins. It returns null if
     * the package lookup or the digest throws.
     */
    private String computeSigningHash() {
        String computedHashKey = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {

                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                // From API 28, multiple signers are read from the APK contents signers. A single
                // signer uses the certificate history, whose last entry is the current
                // certificate.
                if (signingInfo.hasMultipleSigners()) {
                    for (Signature signature : signingInfo.getApkContentsSigners()) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        computedHashKey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    }
                } else {
                    for (Signature signature : signingInfo.getSigningCertificateHistory()) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        computedHashKey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : packageInfo.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    computedHashKey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return computedHashKey;
    }

    /**
     * Asynchronous Retrofit call keyed by hashKey. A successful HTTP response whose body code is
     * "1" saves the returned settings. Any other response, or a network failure, saves null.
     */
    public void fetchAppSettings() {

        FamilyLocatorApplication.apiService.getAppSettings(hashKey, new retrofit2.Callback<AppSettingsData>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<AppSettingsData> call, @NonNull Response<AppSettingsData> response) {
                try{
                    // requireNonNull makes a missing body throw here; the catch below then returns
                    // without saving anything, unlike the other failure paths.
                    if(response.isSuccessful() && isResponseCodeOk(Objects.requireNonNull(response.body()).getResponseCode())){

                        if(settings != null)
                            settings.saveSettings(response.body().getAppSettings());
                    }
                    else{
                        if(settings != null)
                            settings.saveSettings(null);
                    }
                }
                catch (Exception e){
                    return;
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<AppSettingsData> call, @NonNull Throwable t) {
                // A transport failure also clears the stored settings through saveSettings(null).
                if(settings != null) settings.saveSettings(null);
            }
        });
    }

    public boolean isLoaderShowing() {
        return loaderDialog != null && loaderDialog.isShowing();
    }

    public boolean isValidUri(Uri uri) {
        return uri != null;
    }

    /**
     * Calls the ConnectivityManager's getMobileDataEnabled through reflection on its runtime
     * class. Any failure in lookup or invocation yields false.
     */
    public boolean isMobileDataEnabled(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> clazz = Class.forName(Objects.requireNonNull(cm).getClass().getName());
            Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops every FeatureUnlocked record whose unlock time (epoch milliseconds) is at least 5
     * whole days old. Errors end the sweep silently, so records after a failing one stay.
     */
    public void deleteExpiredUnlocks(){

        try{

            List<FeatureUnlocked> unlockedList = com.orm.SugarRecord.listAll(FeatureUnlocked.class);

            if(unlockedList == null || unlockedList.size() <= 0) return;

            for (FeatureUnlocked temp : unlockedList) {
                // For example, 5 days and 1 hour ago truncates to 5 and is deleted, while 4 days
                // and 23 hours ago truncates to 4 and is kept.
                int days = daysBetween(temp.featureUnlockedDate, System.currentTimeMillis());
                if (days >= 5) temp.delete();
            }
        }
        catch (Exception e){
            return;
        }

    }

    /**
     * Only the exact text "1" passes, and null or empty text fails.
     */
    public boolean isResponseCodeOk(String responseCode) {

        return responseCode != null && !responseCode.isEmpty()
                && responseCode.equalsIgnoreCase("1");
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The stream is left open for the
     * caller to close.
     */
    public byte[] readStream(InputStream in) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int count;
        while((count = in.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return  bos.toByteArray();
    }

    /**
     * Current time in tenths of a second, as text: 1234567 ms gives "12345".
     */
    public String getTimeTick(){
        return String.valueOf((System.currentTimeMillis()/100));
    }

    /**
     * Asks the geocoder for at most one address and joins all its address lines, each followed by
     * a newline. A null list gives the no_address_returned text; an exception gives
     * can_not_get_address.
     */
    public String getAddressFromLocation(double latitude, double longitude) {

        Address locationAddress;
        StringBuilder strAddress = new StringBuilder();
        String addressString;
        Geocoder geocoder;
        List<Address> addresses;

        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude,longitude, 1); // 1 = maximum number of results
            if(addresses != null) {
                // An empty list makes get(0) throw, which lands in the catch and produces the
                // can-not-get-address text.
                locationAddress =addresses.get(0);
                for(int i=0; i<=locationAddress.getMaxAddressLineIndex(); i++)
                    strAddress.append(locationAddress.getAddressLine(i)).append("\n");
                addressString = strAddress.toString();
            }
            else{
                addressString = context.getString(R.string.no_address_returned);
            }
        } catch (Exception e) {
            addressString = context.getString(R.string.can_not_get_address);
        }

        return  addressString;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC and prints it in the device zone with the same pattern:
     * in a +02:00 zone, 10:00:00 UTC comes back as 12:00:00 on the same day. Unparseable text
     * returns "".
     */
    public String convertUtcToLocal(String time) {

        String format = "yyyy-MM-dd HH:mm:ss";

        String localTime;
        Date utcDate;

        SimpleDateFormat utcFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            utcDate = utcFormat.parse(time);
        } catch (ParseException e) {
            utcDate = null;
        }

        SimpleDateFormat localFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        localFormat.setTimeZone(TimeZone.getDefault());

        if(utcDate != null){
            localTime = localFormat.format(utcDate);
        }
        else{
            localTime = "";
        }

        return localTime;
    }

    public long getCurrentTime() {
        // Current time as a UTC value.
        return System.currentTimeMillis();
    }

    /**
     * Maps a sign-in provider id to a label, ignoring case. Null, empty or unknown ids, including
     * any other provider, give the anonymous label.
     */
    public String getSourceLabel(String providerId){

        int sourceLabelId = R.string.anonymous_small;

        if(providerId != null && !providerId.isEmpty()){

            if(providerId.equalsIgnoreCase("google.com")){
                sourceLabelId = R.string.google_small;
            }
            else if(providerId.equalsIgnoreCase("facebook.com")){
                sourceLabelId = R.string.facebook_small;
            }
            else if(providerId.equalsIgnoreCase("twitter.com")){
                sourceLabelId = R.string.twitter_small;
            }
        }

        return context.getString(sourceLabelId);
    }

    /**
     * Expects epoch milliseconds as text. It adds the device zone's offset and then formats in
     * UTC, which yields the local calendar date: for 0 ms in a +02:00 zone, 7200000 ms is added,
     * giving "01/01/1970". Non-numeric or null input gives "".
     */
    public String formatDate(String unixDate){

        String formattedDate;

        try{

            long date = Long.parseLong(unixDate.trim());

            Date mDate = new Date();
            Calendar mCalendar = Calendar.getInstance();
            TimeZone mTimeZone = TimeZone.getDefault();

            // Set the time of the calendar to the given date.
            mCalendar.setTimeInMillis(date);

            // The offset is taken at the given instant, so daylight-saving time applies as it was
            // on that date.
            int offset = mTimeZone.getOffset(mCalendar.getTimeInMillis());

            // Offset the calendar by the timezone offset.
            mCalendar.add(Calendar.MILLISECOND, offset);

            // Set the date to the modified calendar's time value.
            mDate.setTime(mCalendar.getTimeInMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            // Formatting in UTC stops the formatter from applying the zone a second time, since
            // the offset was already added above.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            formattedDate = sdf.format(mDate);

        }
        catch (Exception e){
            formattedDate = "";
        }

        return formattedDate;
    }

    /**
     * Parses and reprints with the same "yyyy-MM-dd" pattern, which normalises the text. Lenient
     * parsing rolls out-of-range fields over (month 13 becomes month 1 of the next year), and
     * trailing text after the date is ignored. Failed parses return "".
     */
    public String formatDateOnly(String dateToConvert){

        SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date;

        try {
            date = serverFormatter.parse(dateToConvert);
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            if (date != null) {
                return myFormatter.format(date);
            }

        } catch (ParseException e) {
        }

        return "";

    }

    /**
     * Same shift-then-format-in-UTC approach as formatDate, but gives a 12-hour clock time: 0 ms
     * in a +02:00 zone gives "02:00:00 AM".
     */
    public String formatTime(String unixTime){

        String formattedDate;

        try{

            long date = Long.parseLong(unixTime.trim());

            Date mDate = new Date();
            Calendar mCalendar = Calendar.getInstance();
            TimeZone mTimeZone = TimeZone.getDefault();

            // Set the time of the calendar to the given date.
            mCalendar.setTimeInMillis(date);

            int offset = mTimeZone.getOffset(mCalendar.getTimeInMillis());

            // Offset the calendar by the timezone offset.
            mCalendar.add(Calendar.MILLISECOND, offset);

            // Set the date to the modified calendar's time value.
            mDate.setTime(mCalendar.getTimeInMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            formattedDate = sdf.format(mDate);

        }
        catch (Exception e){
            formattedDate = "";
        }

        return formattedDate;
    }

    /**
     * The dialog is built only on the first call and shown on every call. Later calls reuse that
     * first dialog even if a different context is passed in.
     */
    public void showLoader(Context context) {

        if (loaderDialog == null) {
            loaderDialog = new LoaderDialog(context);

            int[] loaderColors = {Color.parseColor("#E91E63"),
                    Color.parseColor("#242828"),
                    Color.parseColor("#5b51ca")};

            // The configuration is built from the constructor's context, while the dialog uses the
            // one passed to the first call. Not being cancelable means only hideLoader can close
            // it.
            LoaderConfig config = new LoaderConfig(this.context, SimpleArcLoader.LoaderPattern.COMPLETE_ARC);
            config.setColors(loaderColors);
            config.setArcWidth(SimpleArcLoader.DEFAULT_ARC_WIDTH);
            loaderDialog.setConfiguration(config);
            loaderDialog.setCancelable(false);
        }
        loaderDialog.show();
    }

    /**
     * Dismisses the loader that showLoader made, when it is showing.
     */
    public void hideLoader(Context context) {
        // The context argument is not used; the dismiss is guarded so it never runs on a missing
        // or hidden dialog.
        if (isLoaderShowing()) {
            loaderDialog.dismiss();
        }
    }

    /**
     * A failed sign-in only hides the loader; any message is shown by the caller.
     */
    public void handleLoginFailure(Activity activity) {
        hideLoader(activity);
    }

    /**
     * The stored session was found invalid: it ends as signOut ends it.
     */
    public void handleInvalidSession(Activity activity) {
        signOut(activity);
    }

    /**
     * Starts the activity afresh with the intent it was started with.
     */
    public void restartActivity(Activity activity) {
        // The original intent is read before finish, then the same intent is started again, so the
        // new instance gets the same extras.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * From API 29, it reports true only when the active network has a cellular, Wi-Fi or Ethernet
     * transport; if there are no capabilities, it falls through to false. Earlier versions use the
     * deprecated active NetworkInfo and its isConnected flag.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                try{
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    return networkInfo != null && networkInfo.isConnected();
                }
                catch (Exception e){
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * Checks only the GPS provider, not network location. A missing service or any exception
     * yields false.
     */
    public boolean isGpsEnabled() {
        try{
            LocationManager locationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return Objects.requireNonNull(locationService).isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e){
            return false;
        }

    }

    /**
     * Always returns true; there are no conditions.
     */
    public boolean isSupported(){
            return true;
    }
}
