/*
 * Runs the launch screen: onCreate loads remote config, and when that fetch finishes (success or
 * not) onRemoteConfigFetched sets up the API client and calls init. With a network, init checks
 * the stored user's session in two parallel ways, through the database and the API, then posts
 * navigateRunnable to run after 4000 ms. navigateNext opens MainActivity or LoginActivity behind
 * an app-open ad. With no network, a dialog sends the user to system settings, and on return
 * onSettingsResult repeats init's online branch. onPause cancels the pending navigation and
 * onResume posts it again.
 */
package com.melsano.cell.tracker.activities;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

    /**
     * Posts the delayed navigation. onPause and onDestroy set it to null, and onResume treats a
     * null handler as a cancelled navigation that must be posted again.
     */
    private Handler handler = new Handler (Looper.getMainLooper ());
    /**
     * Only the database check's onDataChange sets this to true. navigateNext reads it when the
     * 4000 ms post fires, so a reply that has not arrived by then counts as false and leads to
     * LoginActivity.
     */
    private boolean isSessionValid = false;
    /**
     * Created by init or onSettingsResult. It stays null until remote config completes, and
     * onResume relies on that to skip reposting before init.
     */
    private TrackerUtils appManager;
    /**
     * Set in onCreate and cleared in onDestroy. If the config fetch finishes after the activity is
     * destroyed, init sees null and shows no dialog.
     */
    private Context activityContext = null;

    /**
     * Starts system settings through settingsLauncher, so the user's return from settings reaches
     * onSettingsResult.
     */
    private void openSettingsFromInit(DialogInterface dialog, int which) {
        settingsLauncher.launch(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }

    private void exitFromInit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * The task's success is not checked, so init runs even when the fetch failed. In that case the
     * XML defaults set in initRemoteConfig stay in effect.
     */
    private void onRemoteConfigFetched(Task task) {
        // apiService must be assigned before init, because verifyRefreshTokenApi returns early
        // while it is still null.
        FamilyLocatorApplication.apiService = ApiClient.getInstance ();
        // This is a separate TrackerUtils instance. init creates its own appManager right after.
        TrackerUtils utils = new TrackerUtils (this);
        utils.fetchAppSettings ();
        init ();
    }

    private void openSettingsFromDialog(DialogInterface dialog, int which) {
        settingsLauncher.launch(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }

    private void exitFromDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * The result's contents are ignored; only the current network state matters. This branch
     * differs from init's online branch by skipping deleteExpiredUnlocks. While still offline it
     * shows the dialog again, so settings can loop until a network appears or the user cancels.
     */
    private void onSettingsResult(ActivityResult result) {
        if (appManager == null)
            appManager = new TrackerUtils(this);

        if (appManager.isNetworkAvailable()) {
            User user = appManager.settings.findUser();
            if (user != null) {
                verifyTokenWithDatabase(user);
                verifyRefreshTokenApi(user);
            }

            if(handler == null)
                handler = new Handler(Looper.getMainLooper());

            // The 4000 ms wait gives both session checks time to answer before navigateNext reads
            // isSessionValid.
            handler.postDelayed(navigateRunnable, 4000);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Registered as a field initializer, before the activity is created, because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onSettingsResult(result)
            );

    private void finishActivity() {
        runOnUiThread(this::finish);
    }

    /**
     * Starts the next screen and finishes the splash 1000 ms later. Both ad outcomes, and the
     * no-ad case, end here.
     */
    private void launchThenClose(Intent intent) {
        startActivity(intent);
        new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, 1000);
    }

    /**
     * Built on the activity itself rather than activityContext. It is used only after returning
     * from settings.
     */
    private void showNoInternetDialog() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(getString(R.string.message_no_internet_go_to_settings))
                .setPositiveButton(getString(R.string.ok), this::openSettingsFromDialog)
                .setNegativeButton(getString(R.string.cancel), this::exitFromDialog)
                .setIcon(R.drawable.splash_logo)
                .show();
        // getButton returns the buttons only after show() has created the dialog.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void navigateNext() {
        Intent intent = new Intent(this, LoginActivity.class);
        // MainActivity needs both a stored login and a confirmed session. For example, a logged-in
        // user whose database reply is late or mismatched goes to LoginActivity.
        if ((appManager.settings != null && appManager.settings.isUserLoggedIn()) && (isSessionValid)) {
            intent = new Intent(this, MainActivity.class);
        }
        // Show the app-open ad before launching the next screen
        Application myApp = SplashActivity.this.getApplication();
        if (myApp instanceof FamilyLocatorApplication) {
            // Holds a copy that stays unchanged, so the ad lambda can capture it.
            Intent nextIntent = intent;
            ((FamilyLocatorApplication)(myApp)).appOpenManager.showAdIfAvailable(() -> {
                // Runs when the ad is dismissed or fails to show, or at once if no ad is ready.
                launchThenClose(nextIntent);
            });
            // Returning here keeps the fallback below from starting a second screen.
            return;
        }
        // Fallback when the application is not a FamilyLocatorApplication
        startActivity(intent);
        finish();
    }

    /**
     * A single instance, so removeCallbacks in onPause and onDestroy cancels exactly the post made
     * here.
     */
    private Runnable navigateRunnable = () -> SplashActivity.this.navigateNext();

    private void init() {
        appManager = new TrackerUtils (this);
        // Runs on every init, whether or not a network is available.
        appManager.deleteExpiredUnlocks ();

        if (appManager.isNetworkAvailable ()) {
            // With no stored user, neither check runs and isSessionValid stays false, so
            // navigation leads to LoginActivity.
            User user = appManager.settings.findUser ();
            if (user != null) {
                verifyTokenWithDatabase(user);
                verifyRefreshTokenApi(user);
            }

            if(handler == null)
                handler = new Handler(Looper.getMainLooper());

            handler.postDelayed (navigateRunnable, 4000);
        } else {
            // After onDestroy, no dialog is shown and no navigation is posted.
            if (activityContext == null)
                return;
            AlertDialog alert = new AlertDialog.Builder (activityContext)
                    .setTitle (R.string.app_name)
                    .setCancelable (false)
                    .setMessage (getString (R.string.message_no_internet_go_to_settings))
                    .setPositiveButton (getString (R.string.ok), (dialog, which) -> {
                        openSettingsFromInit (dialog, which);

                    })
                    .setNegativeButton (getString(R.string.cancel), (dialog, which) -> {
                        exitFromInit (dialog, which);
                    })
                    .setIcon (R.drawable.splash_logo)
                    .show ();
            alert.getButton (AlertDialog.BUTTON_POSITIVE).setTextColor (Color.BLACK);
            alert.getButton (AlertDialog.BUTTON_NEGATIVE).setTextColor (Color.BLACK);
        }
    }

    /**
     * Marks the session valid only when the stored "rt" value equals the local refresh token,
     * ignoring case. A mismatch, a null value or onCancelled ends the session. A thrown exception
     * leaves the flag false without ending it.
     */
    private void verifyTokenWithDatabase(User user) {
        if (user == null) {
            return;
        }
        // Reads users/<appUID> once. The key comes from a fresh settings lookup, not from the user
        // parameter.
        FirebaseDatabase.getInstance ().getReference("users").child(appManager.settings.findUser().appUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                appManager.handleInvalidSession(SplashActivity.this);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    try {
                        // String.valueOf turns a missing "rt" child into the text "null" instead
                        // of throwing.
                        String userRt = String.valueOf(snapshot.child("rt").getValue());
                        if (userRt.equalsIgnoreCase(user.userRefreshToken)) {
                            isSessionValid = true;
                            // The token is fetched only after the stored refresh token matches.
                            appManager.fetchToken();
                        }
                        else {
                            appManager.handleInvalidSession(SplashActivity.this);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    appManager.handleInvalidSession(SplashActivity.this);
                }
            }
        });
    }

    /**
     * Runs alongside the database check. A response code that isn't OK ends the session. Failure
     * callback onFailure and any exception while reading the code leave the session untouched.
     */
    private void verifyRefreshTokenApi(User user) {
        if (FamilyLocatorApplication.apiService == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        // The request body carries just the refresh token under this key.
        params.put("userRefreshToken", user.userRefreshToken);
        FamilyLocatorApplication.apiService.checkUserDevice(appManager.hashKey, params, new Callback<ResponseCodeModel>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull Throwable t) {

            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull Response<ResponseCodeModel> response) {
                try {
                    // Retrofit's body() is null for a non-2xx response. The resulting exception is
                    // caught, so such a response leaves the session untouched.
                    String responseCode =  response.body().getResponseCode();
                    if (!appManager.isResponseCodeOk(responseCode)) {
                        appManager.handleInvalidSession(SplashActivity.this);
                    }
                } catch (Exception ignore) {

                }
            }
        });
    }

    private void initRemoteConfig() {
        if (FamilyLocatorApplication.remoteConfig == null)
            FamilyLocatorApplication.remoteConfig = FirebaseRemoteConfig.getInstance();

        // Uses the default settings, with no custom fetch interval.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

        FamilyLocatorApplication.remoteConfig.setConfigSettingsAsync(configSettings);
        // These XML defaults apply until fetched values are activated.
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The completion listener fires on success and on failure alike.
        FamilyLocatorApplication.remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> SplashActivity.this.onRemoteConfigFetched(task));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Set before initRemoteConfig, so that init, which starts only after the fetch completes,
        // finds a context for its dialog.
        activityContext = SplashActivity.this;
        initRemoteConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Prevents a destroyed splash from launching the next screen.
            handler.removeCallbacks(navigateRunnable);
            handler = null;
        }
        navigateRunnable = null;
        activityContext = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null) {
            // Setting the handler to null signals onResume to post the navigation again.
            handler.removeCallbacks(navigateRunnable);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handler is non-null at first resume, and appManager is null until init runs. So this fires
        // only on a resume that follows onPause, after init: the navigation that onPause cancelled
        // is posted again with the full delay, so the session checks can still complete.
        if(handler == null && appManager != null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(navigateRunnable, 4000);
        }
    }
}
