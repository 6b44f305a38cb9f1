/*
 * Hosts the tracker's screens as fragments swapped into one content container, keeps the signed-in
 * user's family data in sync from Firebase Realtime Database, binds the location service, and
 * gates some features behind Google Mobile Ads rewarded and interstitial ads. onCreate sets up
 * helpers and ads, routes the launch intent through onNewIntent to showFragment, then attaches
 * listeners via handleUserType. Each record update flows from listenToUser into local storage and
 * out through refreshMembers to the registered MembersCallback. onStart binds
 * LocationUpdatesService and onStop unbinds it. pendingAdAction is shared by showRewardAd,
 * rewardCallback, the reward-dismissal handler and showFragment, and each of them reads or resets
 * it.
 */
package com.melsano.cell.tracker.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.chat.ChatFragment;
import com.melsano.cell.tracker.chat.GeoFenceFragment;
import com.melsano.cell.tracker.chat.GeoFencingFragment;
import com.melsano.cell.tracker.chat.MapFragment;
import com.melsano.cell.tracker.chat.NotifyFragment;
import com.melsano.cell.tracker.chat.NotificationsDialog;
import com.melsano.cell.tracker.chat.PanicAlarmFragment;
import com.melsano.cell.tracker.chat.ProfileFragment;
import com.melsano.cell.tracker.chat.SettingsFragment;
import com.melsano.cell.tracker.chat.SpeedLimitFragment;
import com.melsano.cell.tracker.chat.AddGeoFenceFragment;
import com.melsano.cell.tracker.listeners.ActionListener;
import com.melsano.cell.tracker.listeners.ErrorListener;
import com.melsano.cell.tracker.listeners.RefreshListener;
import com.melsano.cell.tracker.models.MemberItem;
import com.melsano.cell.tracker.services.LocationUpdatesService;
import com.melsano.cell.tracker.utils.LocationSettingsHelper;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Member;
import dbmodel.Settings;
import dbmodel.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The activity is itself the ActionListener and RefreshListener handed to the location service,
 * and the ErrorListener handed to MapFragment, so those callbacks land in onAction, onRefresh and
 * onError below.
 */
public class MainActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, ErrorListener, ActionListener, RefreshListener {

    /**
     * Receives the display list built by refreshMembers. The list's last entry is always the
     * placeholder item with id "0". When no callback is registered, the list is built and dropped.
     */
    public interface MembersCallback {
        void onMembersLoaded(List<MemberItem> members);
    }

    /**
     * Set in onCreate and nulled in onDestroy of that same instance. showPermissionRationale reads
     * it for a Context.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /**
     * On connect it casts the binder to LocalBinder, passes this activity as the service's action
     * and refresh listener, and registers for preference changes. It then starts tracking or first
     * asks for fine location. Any exception, such as a binder of another type, is swallowed, and
     * the connection is then left half set up.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
                locationService = binder.getService();
                locationService.setActionListener(actionListener);
                locationService.setRefreshListener(refreshListener);
                serviceBound = true;
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).registerOnSharedPreferenceChangeListener(MainActivity.this);

                // Without the permission, tracking is not started here. onRequestPermissionsResult
                // starts it once the user grants the permission.
                if (isLocationPermissionMissing()) {
                    showPermissionRationale();
                } else {
                    if (locationService != null) {
                        locationService.startTracking();
                    }
                }

            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process goes away. Clearing the reference
            // makes restartLocationUpdates, logout and the permission result skip the service.
            locationService = null;
            serviceBound = false;
        }
    };
    /**
     * This is null until a load completes and again after a shown ad is dismissed.
     * loadInterstitialAd requests only while it is null, so at most one ad is held.
     */
    private InterstitialAd interstitialAd;
    private LocationUpdatesService locationService = null;
    private boolean serviceBound = false;
    private MembersCallback membersCallback;
    /**
     * This and actionListener are both set to this activity in onCreate, before the service can
     * connect, so the binder callback passes non-null listeners.
     */
    private RefreshListener refreshListener;
    private ActionListener actionListener;
    /**
     * showFragment ignores a request whose id equals this value, and onBackPressed shows the exit
     * dialog instead of popping when it is 1.
     */
    public int currentFragmentId = 0;
    /**
     * One shared empty Bundle is passed as arguments for screens opened without data.
     */
    private final Bundle emptyBundle = new Bundle();
    private TrackerUtils appUtils;
    /**
     * This points at users/<own appUID> and is set in onCreate only for a logged-in user.
     * handleUserType attaches to its "m" child, and onDestroy detaches from it.
     */
    private DatabaseReference userRef;
    /**
     * This and usersListener hold only the pair from the latest listenToUser call. Earlier pairs
     * stay reachable only through userListeners.
     */
    private Query usersRef;
    private ValueEventListener usersListener;
    /**
     * Every user-record listener that listenToUser attached, with its location, and the "m"
     * listener that handleUserType attached: onDestroy removes them all.
     */
    private final HashMap<ValueEventListener, Query> userListeners = new HashMap<>();
    private ChildEventListener membersListener;
    private RewardedAd rewardAd;
    /**
     * The feature code waiting on an ad. After a reward, 1 logs out, 2 opens the profile, 3 opens
     * the panic alarm, and other codes go to MapFragment.handleMenuAction. showFragment uses 7 to
     * mean "show an interstitial first". It goes back to 0 once handled.
     */
    private int pendingAdAction = 0;
    private AlertDialog progressDialog = null;

    /**
     * Only ACCESS_FINE_LOCATION is checked, and it is the only permission this class requests.
     */
    private boolean isLocationPermissionMissing() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * showFragment names every back-stack entry with its fragment's class name, so the result can
     * be compared with MapFragment's class name.
     */
    private String currentBackStackName() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }

    /**
     * For type 1, a child listener on users/<uid>/m starts listenToUser for each member key added,
     * and again for each key whose value changes. Every such listener stays registered until
     * onDestroy. Type 2 watches only the parent's record. Other types attach nothing.
     */
    private void handleUserType(int userType, String parentAppUid) {
        if (userType == 1) {
            membersListener = userRef.child("m")
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }

                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                            if (dataSnapshot.getKey() != null) {
                                listenToUser(dataSnapshot.getKey());
                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                            if (dataSnapshot.getKey() != null) {
                                listenToUser(dataSnapshot.getKey());
                            }
                        }

                        // Moved and removed member keys are ignored, so the record listener of a
                        // removed member stays attached.
                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                        }
                    });

        } else if (userType == 2) {
            listenToUser(parentAppUid);
        }
    }

    /**
     * Opens the system details screen for this package, where the user can grant a permission
     * denied with "don't ask again". The new-task flag starts the settings screen in its own task.
     */
    private void openAppSettings(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", "com.melsano.cell.tracker", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Request code 13 is the code onRequestPermissionsResult matches.
     */
    private void requestLocationPermission(View view) {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 13);
    }

    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Only the first disabled source is handled: GPS, then mobile data, then Wi-Fi. GPS goes
     * through LocationSettingsHelper's resolution flow. Mobile data opens the phone app's settings
     * component through an explicit component name. If all three are on, nothing opens. A
     * startActivity failure such as ActivityNotFoundException is swallowed.
     */
    private void openNetworkSettings(Dialog dialog, View view) {
        try {
            dialog.dismiss();

            if (!appUtils.isGpsEnabled()) {
                new LocationSettingsHelper(this).checkLocationSettings(result -> Log.d("GpsUtils", "GpsUtils"));

            } else {
                Intent intent = null;
                if (!appUtils.isMobileDataEnabled()) {
                    intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                    intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else if (!appUtils.isWifiEnabled()) {
                    intent = new Intent("android.settings.WIFI_SETTINGS");
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The unlock dialog closes before the ad opens, and the feature type becomes pendingAdAction
     * inside showRewardAd.
     */
    private void onUnlockClicked(Dialog dialog, int type, View view) {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        if (appUtils.isNetworkAvailable()) {
            showRewardAd(type);
        } else {
            appUtils.showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Each loaded ad gets the same dismissal callback. rewardCallback unlocks the pending feature
     * while the ad is showing, so on dismissal isFeatureUnlocked tells whether the user earned it.
     * For example, showRewardAd(2) is followed by a reward, then unlockFeature(2), then dismissal,
     * which opens screen 4, the profile.
     */
    private void loadRewardAd() {
        FullScreenContentCallback adListener = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardAd = null;
                // This is also true when the feature was unlocked before the ad was shown, so the
                // action runs either way.
                if (appUtils.settings.isFeatureUnlocked(pendingAdAction)) {
                    if (pendingAdAction == 1) {
                        logout();

                    } else if (pendingAdAction == 3) {
                        // Panic alarm
                        showFragment(2, emptyBundle);

                    } else if (pendingAdAction == 2) {
                        // Profile
                        showFragment(4, emptyBundle);

                    } else {
                        // The remaining codes, such as 4, 5 and 6 from showUnlockDialog, are
                        // handled by the map screen when it is the current content. The current
                        // user is passed along.
                        try {
                            Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                            if (mapFragment != null && mapFragment instanceof MapFragment) {
                                ((MapFragment) mapFragment).handleMenuAction(pendingAdAction, appUtils.settings.findUser());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // After logout no new ad is requested, since the session has ended. Every
                    // other path preloads the next rewarded ad.
                    if (pendingAdAction != 1) {
                        loadRewardAd();
                    }
                    pendingAdAction = 0;
                } else {
                    // Closed without the reward: nothing is pending and a new ad is loaded.
                    pendingAdAction = 0;
                    loadRewardAd();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };

        // Load failures are not handled, so rewardAd stays null and the next showRewardAd call
        // requests again.
        if (rewardAd == null) {
            RewardedAd.load(this, getString(R.string.reward_ad_id), TrackerUtils.buildAdRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    rewardAd = rewardedAd;
                    // The callback is attached at load time, so dismissal of any ad shown from
                    // this field reaches the handler above.
                    rewardAd.setFullScreenContentCallback(adListener);
                }
            });
        }
    }

    private void loadInterstitialAd() {
        if (interstitialAd == null) {
            InterstitialAd.load(this, getString(R.string.interstitial_id), TrackerUtils.buildAdRequest(), new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd inter) {
                    interstitialAd = inter;
                }
            });
        }
    }

    /**
     * It runs both from onServiceConnected and from onCreate when updates are being requested, so
     * it may run twice in one start.
     */
    private void showPermissionRationale() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.ok, view -> requestLocationPermission(view));

            View snackbarView = snackbar.getView();
            // The colour is resolved through the static currentActivity, which onCreate sets
            // before any path that reaches this method.
            snackbarView.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.colorPrimary));
            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    13);
        }
    }

    /**
     * "Yes" dismisses the dialog and finishes the activity. "No" only dismisses it.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_exit);

        View buttonExit = dialog.findViewById(R.id.btn_yes);
        buttonExit.setOnClickListener(view -> exitApp(dialog, view));

        View buttonStay = dialog.findViewById(R.id.btn_no);
        buttonStay.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * showAd is true when the dialog is opened from the menu. Then a native ad always loads and
     * the dialog always shows. From onCreate it is false, and the ad loads only if any source is
     * off.
     */
    private void showLocationAccuracyDialog(boolean showAd) {
        try {
            final Dialog dialog = new Dialog(this);
            // requireNonNull throws if the dialog has no window. The catch below prints that and
            // no dialog appears.
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.improve_location_accuracy);

            ImageView gpsImageView = dialog.findViewById(R.id.imageViewGps);
            ImageView mobileDataImageView = dialog.findViewById(R.id.imageViewMobileData);
            ImageView wifiImageView = dialog.findViewById(R.id.imageViewWifi);
            LinearLayout linearMain = dialog.findViewById(R.id.linearMain);

            if (!showAd) {
                if (!appUtils.isGpsEnabled() || !appUtils.isWifiEnabled() || !appUtils.isMobileDataEnabled()) {
                    appUtils.loadNativeAd(this, linearMain, 1);
                }
            } else {
                appUtils.loadNativeAd(this, linearMain, 1);
            }

            if (appUtils.isGpsEnabled()) {
                gpsImageView.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                gpsImageView.setImageResource(R.drawable.ic_clear_black_24dp);
            }

            if (appUtils.isMobileDataEnabled()) {
                mobileDataImageView.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                mobileDataImageView.setImageResource(R.drawable.ic_clear_black_24dp);
            }

            if (appUtils.isWifiEnabled()) {
                wifiImageView.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                wifiImageView.setImageResource(R.drawable.ic_clear_black_24dp);
            }

            Button buttonClose = dialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(view -> dialog.dismiss());

            Button buttonSettings = dialog.findViewById(R.id.buttonSettings);
            buttonSettings.setOnClickListener(view -> openNetworkSettings(dialog, view));

            // Without showAd, the dialog appears only when GPS is off, or when Wi-Fi and mobile
            // data are both off. For example, GPS on, Wi-Fi off and data on loads the ad but shows
            // nothing.
            if (showAd || (!appUtils.isGpsEnabled() || (!appUtils.isWifiEnabled() && !appUtils.isMobileDataEnabled()))) {
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a lasting listener to users/<userId>. Each change is parsed into a local member
     * through upsertMember, and refreshMembers then rebuilds the list. For a type-2 user the
     * watched record is the parent's, so the parent is stored as a member as well.
     */
    private void listenToUser(String userId) {
        usersRef = appUtils.database.getReference("users").child(userId);
        usersListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() != null) {
                        User user = appUtils.settings.findUser();
                        Settings settings = appUtils.settings.getSettings();

                        if (user != null && user.userType == 2) {
                            // For a type-2 user, a missing m/<own appUID> entry in the parent's
                            // record means this device is no longer listed, so it logs out.
                            // Otherwise the value is the update interval: stored 30 and received
                            // 60 saves 60 and restarts tracking.
                            if (dataSnapshot.child("m").child(user.appUID).getValue() == null) {
                                logout();
                                return;
                            } else {
                                if (settings != null) {
                                    int timeInterval = settings.locationUpdateTimeInterval;
                                    if (timeInterval != Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("m").child(user.appUID).getValue()).toString())) {
                                        appUtils.settings.updateLocationUpdateTimeInterval(Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("m").child(user.appUID).getValue()).toString()));
                                        restartLocationUpdates();
                                    }
                                }
                            }
                        }

                        // These defaults stand in for absent children, for example battery 100 and
                        // activity 3. A value that fails to parse throws into the outer catch, so
                        // that whole update is dropped and the member is not upserted.
                        String memberId = dataSnapshot.getKey();
                        String memberName = getString(R.string.user_name);
                        String pushToken = "";
                        String profileUrl = "";
                        long profileLastChanged = 0;
                        int memberBattery = 100;
                        int memberActivity = 3;
                        int memberType = 0;
                        double lastSpeed = 0.0, lat = 0, lng = 0;
                        int speedLimit = 0;
                        String dateTime = "";
                        String network = "";

                        if (dataSnapshot.child("un").getValue() != null) {
                            memberName = Objects.requireNonNull(dataSnapshot.child("un").getValue()).toString();
                        }

                        if (dataSnapshot.child("pt").getValue() != null) {
                            pushToken = Objects.requireNonNull(dataSnapshot.child("pt").getValue()).toString();
                        }

                        if (dataSnapshot.child("p").getValue() != null) {
                            profileUrl = Objects.requireNonNull(dataSnapshot.child("p").getValue()).toString();
                        }

                        if (dataSnapshot.child("pc").getValue() != null) {
                            profileLastChanged = Long.parseLong(Objects.requireNonNull(dataSnapshot.child("pc").getValue()).toString());
                        }

                        if (dataSnapshot.child("b").getValue() != null) {
                            memberBattery = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("b").getValue()).toString());
                        }

                        if (dataSnapshot.child("a").getValue() != null) {
                            memberActivity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("a").getValue()).toString());
                        }

                        if (dataSnapshot.child("t").getValue() != null) {
                            memberType = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("t").getValue()).toString());
                        }

                        if (dataSnapshot.child("s").getValue() != null) {
                            lastSpeed = Double.parseDouble(Objects.requireNonNull(dataSnapshot.child("s").getValue()).toString());
                        }

                        if (dataSnapshot.child("sl").getValue() != null) {
                            speedLimit = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("sl").getValue()).toString());
                        }

                        if (dataSnapshot.child("ll").child("lt").getValue() != null) {
                            lat = Double.parseDouble(Objects.requireNonNull(dataSnapshot.child("ll").child("lt").getValue()).toString());
                        }

                        if (dataSnapshot.child("ll").child("lg").getValue() != null) {
                            lng = Double.parseDouble(Objects.requireNonNull(dataSnapshot.child("ll").child("lg").getValue()).toString());
                        }

                        if (dataSnapshot.child("ll").child("dt").getValue() != null) {
                            dateTime = Objects.requireNonNull(dataSnapshot.child("ll").child("dt").getValue()).toString();
                        }

                        if (dataSnapshot.child("n").getValue() != null) {
                            network = Objects.requireNonNull(dataSnapshot.child("n").getValue()).toString();
                        }

                        appUtils.settings.upsertMember(memberId, memberName, pushToken, profileUrl, profileLastChanged, memberBattery, memberActivity, memberType, lastSpeed, lat, lng, dateTime, network, speedLimit);
                        refreshMembers();
                    }

                } catch (Exception ignored) {
                }
            }
        };
        // The pair is recorded so that onDestroy can detach this listener, even after later calls
        // have overwritten usersRef.
        usersRef.addValueEventListener(usersListener);
        userListeners.put(usersListener, usersRef);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Dismisses only a showing dialog, so an unmatched call does nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The order is the own user first, then stored members in listMembers order, then the "add
     * member" placeholder with id "0". With no stored user the session is ended instead.
     */
    public void refreshMembers() {
        // display map members
        List<MemberItem> items = new ArrayList<>();
        User user = appUtils.settings.findUser();

        if (user != null) {
            // The own entry uses the push token held by FamilyLocatorApplication, not a stored
            // one.
            items.add(new MemberItem(user.appUID, user.userName, user.userProfile, user.userLastDateTime, FamilyLocatorApplication.pushToken, user.userNetwork, user.userLastLatitude, user.userLastLongitude, user.userSpeed, user.userProfileChanged, user.userActivity, user.userBattery, user.userType)
            );
            List<Member> members = appUtils.settings.listMembers();
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    final Member member = members.get(i);

                    items.add(new MemberItem(member.memberId, member.memberName, member.memberProfileUrl, member.memberDateAndTime, member.memberPushToken, member.memberNetwork, member.memberLatitude, member.memberLongitude, member.memberSpeed, member.memberLastChangedProfile, member.memberActivity, member.memberBattery, member.memberType));
                }
            }
            items.add(new MemberItem("0", getString(R.string.add_member), "", "", "", "", 0.0, 0.0, 0.0, 0L, 0, 0, 0));

            // update members adapter
            if (membersCallback != null) {
                membersCallback.onMembersLoaded(items);
            }
        } else {
            // logout ends the session and opens Login.
            logout();
        }
    }

    /**
     * Called by the location service. The member list is rebuilt from storage.
     */
    @Override
    public void onAction() {
        refreshMembers();
    }

    /**
     * Called by MapFragment through the listener set in onCreate. It opens the profile if feature
     * 2 is unlocked, or offers the unlock dialog for it.
     */
    @Override
    public void onError() {
        if (appUtils.settings.isFeatureUnlocked(2)) {
            showFragment(4, emptyBundle);
        } else {
            showUnlockDialog(2);
        }
    }

    /**
     * Stops tracking, rebuilds the request and starts again. It does nothing while the service is
     * not connected.
     */
    public void restartLocationUpdates() {
        if (locationService != null) {
            locationService.stopTracking();
            locationService.createLocationRequest();
            locationService.startTracking();
        }
    }

    /**
     * The code is stored before showing so that rewardCallback and the dismissal handler read the
     * same value. With no ad, one is requested and a toast is shown. The code then stays pending
     * until a later dismissal or showFragment resets it.
     */
    public void showRewardAd(final int actionId) {
        pendingAdAction = actionId;
        if (rewardAd != null) {
            rewardAd.show(this, rewardCallback);
        } else {
            loadRewardAd();

            appUtils.showToast(getString(R.string.no_video_available));
        }
    }

    /**
     * Only one callback is held. A later call replaces the earlier one.
     */
    public void setMembersCallback(MembersCallback membersCallback) {
        this.membersCallback = membersCallback;
    }

    /**
     * Called by the location service. It restarts this activity through TrackerUtils.
     */
    @Override
    public void onRefresh() {
        appUtils.restartActivity(this);
    }

    /**
     * Ids map to screens: 1 map, 2 panic alarm, 3 settings, 4 profile, 5 chat, 6 notify, 7 to 9
     * geofence screens, 10 speed limit, anything else map. Screens 2, 3 and 4 ignore args. Only 1,
     * 3 and 4 set the toolbar title.
     */
    public void showFragment(final int fragmentId, Bundle args) {
        if (currentFragmentId != fragmentId) {
            Fragment newFragment;

            switch (fragmentId) {
                case 1:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.map));
                    }
                    newFragment = new MapFragment();
                    newFragment.setArguments(args);
                    break;

                case 3:
                    pendingAdAction = 7;
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.settings));
                    }
                    newFragment = new SettingsFragment();
                    break;

                case 5:
                    pendingAdAction = 7;
                    newFragment = new ChatFragment();

                    newFragment.setArguments(args);
                    break;

                case 2:
                    newFragment = new PanicAlarmFragment();
                    break;

                case 4:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.profile));
                    }
                    newFragment = new ProfileFragment();
                    break;

                case 6:
                    pendingAdAction = 7;
                    newFragment = new NotifyFragment();
                    newFragment.setArguments(args);
                    break;

                case 10:
                    newFragment = new SpeedLimitFragment();
                    newFragment.setArguments(args);
                    break;

                case 7:
                    newFragment = new GeoFencingFragment();
                    newFragment.setArguments(args);
                    break;

                case 8:
                    newFragment = new GeoFenceFragment();
                    newFragment.setArguments(args);
                    break;

                case 9:
                    newFragment = new AddGeoFenceFragment();
                    newFragment.setArguments(args);
                    break;

                default:
                    newFragment = new MapFragment();
                    newFragment.setArguments(args);
                    break;
            }
            // The menu is rebuilt through onCreateOptionsMenu, so logout visibility is set again
            // for the new screen.
            this.invalidateOptionsMenu();

            try {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, newFragment);
                transaction.addToBackStack(newFragment.getClass().getName());

                // Cases 3, 5 and 6 set pendingAdAction to 7, so only those screens wait behind an
                // interstitial. The transaction is then committed only when the ad is dismissed or
                // fails to show.
                if (pendingAdAction > 6 && interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            interstitialAd = null;
                            // The commit may run after onSaveInstanceState, while the ad covered
                            // the screen. The state-loss variant avoids the IllegalStateException
                            // a plain commit throws then.
                            transaction.commitAllowingStateLoss();
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // An ad that can't be shown, e.g. an expired one, is dropped and the
                            // screen opens as after a dismissal.
                            onAdDismissedFullScreenContent();
                        }
                    });
                    interstitialAd.show(this);

                } else {
                    transaction.commitAllowingStateLoss();
                    if (pendingAdAction > 6) {
                        loadInterstitialAd();
                    }
                }
                // This reset runs right after show(), before the ad is dismissed. The ad callbacks
                // do not read pendingAdAction, so this is safe.
                pendingAdAction = 0;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On the map screen, Back asks whether to exit. Otherwise it pops one screen, and landing back
     * on the map restores its title and rebuilds the member list.
     */
    @Override
    public void onBackPressed() {
        if (currentFragmentId == 1) {
            showExitDialog();
        } else {
            super.onBackPressed();

            if (currentBackStackName().equalsIgnoreCase(MapFragment.class.getName())) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.map));
                }
                refreshMembers();
            }
        }
    }

    /**
     * appUtils must exist before onNewIntent, which looks up members through it, and before any ad
     * callback fires. Live Firebase listeners are attached only after the stored members have been
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerUtils.logModule("Main Activity");

        setContentView(R.layout.activity_main);

        // The wait dialog cannot be cancelled, so only dismissProgress closes it.
        progressDialog = new dmax.dialog.SpotsDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCancelable(false);

        if (FamilyLocatorApplication.apiService == null) {
            FamilyLocatorApplication.apiService = ApiClient.getInstance();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        refreshListener = this;
        currentActivity = this;
        pendingAdAction = 0;

        appUtils = new TrackerUtils(this);

        // Ads
        loadRewardAd();
        loadInterstitialAd();

        // Location
        actionListener = this;

        onNewIntent(getIntent());
        showLocationAccuracyDialog(false);

        // The permission is asked here only while location updates are marked as requested.
        if (TrackerUtils.isRequestingLocationUpdates(this)) {
            if (isLocationPermissionMissing()) {
                showPermissionRationale();
            }
        }

        // The setter is static, so MapFragment reports to whichever activity last registered.
        MapFragment.setErrorListener(this);

        // With null settings nothing is attached and no logout happens.
        if (appUtils.settings != null) {
            if (appUtils.settings.isUserLoggedIn()) {
                User user = appUtils.settings.findUser();

                userRef = appUtils.database.getReference("users").child(user.appUID);

                refreshMembers();

                // user.userParentId is only used for type 2, whose listener watches that parent
                // record.
                handleUserType(user.userType, user.userParentId);

            } else {
                logout();
            }
        }
    }


    /**
     * The logout item shows only for user type 1. If reading the type throws, the item keeps its
     * visibility from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        try {
            if (appUtils.settings.getUserType() == 1) {
                menu.findItem(R.id.menuLogout).setVisible(true);
            } else {
                menu.findItem(R.id.menuLogout).setVisible(false);
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * The app-open ad is discarded before super.onDestroy. Listener removal comes after, and any
     * failure in it is ignored.
     */
    @Override
    protected void onDestroy() {
        ((FamilyLocatorApplication) getApplication()).appOpenManager.discardExpiredAd();
        super.onDestroy();

        try {
            pendingAdAction = 0;
            // A newer instance may already have set it.
            if (currentActivity == this) currentActivity = null;
            // Detaches the user-record listeners attached in listenToUser and the members
            // listener attached in handleUserType.
            userListeners.forEach((listener, query) -> query.removeEventListener(listener));
            userListeners.clear();
            // membersListener was registered on userRef's "m" child, so it must be removed from
            // that same location.
            if (userRef != null && membersListener != null) {
                userRef.child("m").removeEventListener(membersListener);
            }

            usersListener = null;
            usersRef = null;

        } catch (Exception ignored) {
        }
    }

    /**
     * The "type" extra chooses the route. "5" opens the map, then a chat with the stored member
     * from "memberID". Any other non-empty value except "0" opens the map plus the notifications
     * dialog. Otherwise just the map opens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // force to redirect map fragment (by default) when notification received
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String notificationType = bundle.getString("type");

            if (TrackerUtils.isNotEmpty(notificationType)) {
                if (notificationType.equalsIgnoreCase("5")) {
                    // Message notification
                    String memberId = bundle.getString("memberID");
                    // If the id is missing or the member is not stored locally, the method returns
                    // without opening any screen.
                    if (memberId != null) {
                        Member member = appUtils.settings.findMember(memberId);
                        if (member != null) {
                            // The map goes on the back stack first, so Back from the chat returns
                            // to it.
                            showFragment(1, emptyBundle);

                            Bundle chatBundle = new Bundle();
                            chatBundle.putString("memberID", member.memberId);
                            chatBundle.putString("memberName", member.memberName);
                            chatBundle.putString("memberProfile", member.memberProfileUrl);
                            chatBundle.putLong("memberProfileChanged", member.memberLastChangedProfile);

                            showFragment(5, chatBundle);
                        }
                    }
                    return;

                } else if (!notificationType.equalsIgnoreCase("0")) {
                    showFragment(1, emptyBundle);
                    showNotificationDialog();
                    return;
                }
            }
        }
        showFragment(1, emptyBundle);
    }

    /**
     * Logout, panic alarm and notifications need a network. Settings and location accuracy open
     * without one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menuLogout) {
            if (appUtils.isNetworkAvailable()) {
                logout();

            } else {
                appUtils.showSnackbar(this, getString(R.string.no_internet));
            }

        } else if (id == R.id.menuPanicAlarm) {
            if (appUtils.isNetworkAvailable()) {
                showFragment(2, emptyBundle);
            } else {
                appUtils.showSnackbar(this, getString(R.string.no_internet));
            }

        } else if (id == R.id.menuSetting) {
            showFragment(3, emptyBundle);

        } else if (id == R.id.menuLocation) {
            showLocationAccuracyDialog(true);

        } else if (id == R.id.menuNotifications) {
            if (appUtils.isNetworkAvailable()) {
                showNotificationDialog();
            } else {
                appUtils.showSnackbar(this, getString(R.string.no_internet));
            }
        }

        // The superclass call still runs for handled items, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13) {
            // An empty result array, from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locationService != null) {
                    locationService.startTracking();
                }
            } else {
                // Permission denied.
                Snackbar.make(findViewById(R.id.activity_main), R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, view -> openAppSettings(view))
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound from here on, so onStop unbinds even before onServiceConnected arrives.
        serviceBound = bindService(new Intent(this, LocationUpdatesService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // serviceBound is false when logout already unbound, so unbindService is not called twice.
        // A second unbind would throw IllegalArgumentException.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // This undoes the registration made in onServiceConnected.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * It shows only when not already showing, so repeated calls keep a single dialog.
     */
    public void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * A network is required. Without one, only a toast is shown.
     */
    public void showNotificationDialog() {
        if (appUtils.isNetworkAvailable()) {
            try {
                final NotificationsDialog notificationsDialog = new NotificationsDialog();

                // With an interstitial loaded, the dialog opens only after that ad is dismissed or
                // fails to show; otherwise it opens at once.
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            interstitialAd = null;
                            // The dialog is added under the tag "txn_tag".
                            notificationsDialog.show(getSupportFragmentManager(), "txn_tag");
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });
                    interstitialAd.show(this);

                } else {
                    notificationsDialog.show(getSupportFragmentManager(), "txn_tag");
                }
            } catch (Exception ignored) {
            }
        } else {
            appUtils.showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Types 5, 6, 4 and 2 each get their own icon, title and message. For example, 4 gives
     * "unlock" plus the map-type label as title. Any other type shows the dialog with empty texts.
     * Nothing is shown while the activity is finishing.
     */
    public void showUnlockDialog(final int type) {
        try {
            if (!isFinishing()) {
                final Dialog dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.layout_dialog);

                ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
                ImageView iv_feature = dialog.findViewById(R.id.iv_feature);
                TextView tv_title = dialog.findViewById(R.id.tv_title);
                TextView tv_message = dialog.findViewById(R.id.tv_message);
                LinearLayout ll_watch = dialog.findViewById(R.id.ll_watch);

                String title = "", message = "";
                if (type == 5) {
                    iv_feature.setImageResource(R.drawable.deleteuser);
                    message = getString(R.string.watch_a_video) + " " + getString(R.string.delete);
                    title = getString(R.string.unlock) + " " + getString(R.string.delete);

                } else if (type == 6) {
                    iv_feature.setImageResource(R.drawable.leavenotification);
                    message = getString(R.string.watch_a_video) + " " + getString(R.string.notify);
                    title = getString(R.string.unlock) + " " + getString(R.string.notify);

                } else if (type == 4) {
                    iv_feature.setImageResource(R.drawable.maptype);
                    message = getString(R.string.watch_a_video) + " " + getString(R.string.map_type);
                    title = getString(R.string.unlock) + " " + getString(R.string.map_type);

                } else if (type == 2) {
                    iv_feature.setImageResource(R.drawable.updateprofile);
                    message = getString(R.string.watch_a_video) + " " + getString(R.string.profile);
                    title = getString(R.string.unlock) + " " + getString(R.string.profile);
                }

                tv_message.setText(message);
                tv_title.setText(title);
                ivCancel.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                });
                ll_watch.setOnClickListener(view -> onUnlockClicked(dialog, type, view));

                dialog.show();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * A type-1 user with stored members first sends one notification request naming every member.
     * Then the session ends, and the service is stopped and unbound if it was connected.
     */
    public void logout() {
        try {
            // notify members about the logout
            User user = appUtils.settings.findUser();
            if (user != null && user.userType == 1) {
                HashMap<String, String> params = new HashMap<>();

                List<Member> members = appUtils.settings.listMembers();
                if (members != null && members.size() > 0) {
                    // Ids are joined with commas and no trailing separator. For example, members A
                    // and B give "A,B".
                    StringBuilder memberIds = new StringBuilder();
                    for (int i = 0; i < members.size(); i++) {
                        if (memberIds.length() > 0) {
                            memberIds.append(",");
                        }
                        memberIds.append(members.get(i).memberId);
                    }

                    params.put("userID", memberIds.toString());
                    params.put("memberID", user.appUID);
                    params.put("latitude", String.valueOf(user.userLastLatitude));
                    params.put("longitude", String.valueOf(user.userLastLongitude));
                    params.put("notificationType", String.valueOf(5));

                    // Both callbacks are empty, so the request's outcome is ignored.
                    FamilyLocatorApplication.apiService.notifications(appUtils.hashKey, params, new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        }

                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        }
                    });
                }
            }

            // The session ends and Login opens before the service is stopped. Neither depends on
            // the notification request, which is not awaited.
            appUtils.signOut(this);

            if (locationService != null) {
                // This is cleared first so that onStop skips its own unbind. A second
                // unbindService on the same connection would throw IllegalArgumentException.
                serviceBound = false;
                locationService.stopSelf();

                // unbind the service
                unbindService(serviceConnection);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This runs while the rewarded ad is showing, before its dismissal handler. It unlocks the
     * code that showRewardAd stored, which the dismissal handler then checks.
     */
    private final OnUserEarnedRewardListener rewardCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            appUtils.settings.unlockFeature(pendingAdAction);
        }
    };
}
