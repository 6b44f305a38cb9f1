/*
 * Application subclass that sets up process-wide services before any activity runs. It installs
 * multidex, then deletes a set of cached data files once, guarded by a preference marker. It then
 * initialises Remote Config, the Sugar ORM, Mobile Ads with a test-device list, an app-open ad
 * manager and Analytics, and requests the FCM token. Activities read the static fields, so those
 * are filled here during onCreate, except pushToken, which arrives later and asynchronously.
 */
package com.melsano.cell.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.orm.SugarContext;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.appopenad.AppOpenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyLocatorApplication extends com.orm.SugarApp {
 /**
  * Shared REST client read by activities such as InviteLoginActivity, which skip their network
  * calls while it is null.
  */
 public static ApiClient apiService;//To Access REST API
 /**
  * Stays null until the token task at the end of onCreate succeeds, so readers must handle null,
  * as registerInvitedUser does by sending an empty string.
  */
 public static String pushToken;//FCM push token value
 public static FirebaseAnalytics firebaseAnalytics;//Firebase Analytics
 @SuppressLint("StaticFieldLeak")
 public static FirebaseRemoteConfig remoteConfig;//Firebase Remote Config

 /**
  * Created in onCreate with this Application as its argument and kept for the life of the
  * Application object.
  */
 public AppOpenManager appOpenManager;

 @Override
 protected void attachBaseContext(Context baseContext) {
  // MultiDex.install needs the base context attached, so it follows super; running here, before
  // onCreate, makes secondary dex classes loadable by then.
  super.attachBaseContext(baseContext);
  MultiDex.install(this);
 }

 @Override
 public void onCreate() {
  super.onCreate();

  //One-time removal of cached data files, marked as done in the "fixed" preference
  try
  {
   // A private preference file records whether the cleanup below has already run; the marker key
   // is written only after the deletes.
   final SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);

   if(!prefs.contains("fixed"))
   {
    final File wrongEncryptionFile = new File(getFilesDir(), "ZoomTables.data");
    final File wrongEncryptionFile2 = new File(getFilesDir(), "SavedClientParameters.data.cs");
    final File wrongEncryptionFile3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + this.getBaseContext().getPackageName());
    final File wrongEncryptionFile4 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + this.getBaseContext().getPackageName());

    // delete() results are ignored, so files that are already absent do not stop the marker from
    // being written, and the cleanup does not repeat.
    wrongEncryptionFile.delete();
    wrongEncryptionFile2.delete();
    wrongEncryptionFile3.delete();
    wrongEncryptionFile4.delete();

    // apply() writes asynchronously; if the process dies before the write lands, the next launch
    // runs the deletes again.
    prefs
            .edit()
            .putBoolean("fixed", true)
            .apply();
   }
  }
  catch (Exception e)
  {
   // A failure here is only logged, so the initialisation below still runs.
   e.printStackTrace();
  }

  remoteConfig = FirebaseRemoteConfig.getInstance(); //Init Firebase Remote Config

  // Initialises the Sugar ORM context that entity saves, such as User.save() in
  // InviteLoginActivity, run against.
  SugarContext.init(this);

  MobileAds.initialize(this);
  List<String> testDeviceIds = new ArrayList<>();
  testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
  testDeviceIds.add("E571CEB797D2E37324C97ACABCBCA352");
  testDeviceIds.add("93968E96512AF388458D314FC7F0E5D8");
  testDeviceIds.add("9A0F12AF6805FC45F897CD7FFF1DE382");

  // Requests from the listed device IDs are served as test ads; the configuration applies to ad
  // requests made after this call.
  RequestConfiguration configuration =
          new RequestConfiguration.Builder()
                  .setTestDeviceIds(testDeviceIds)
                  .build();
  MobileAds.setRequestConfiguration(configuration);

  //AppOpenManager
  appOpenManager = new AppOpenManager(this);

  //FirebaseAnalytics
  firebaseAnalytics = FirebaseAnalytics.getInstance(this);

  FirebaseMessaging
          .getInstance()
          .getToken()
          .addOnCompleteListener(task -> {
           // On failure pushToken keeps its previous value, which is null on a fresh start.
           if(!task.isSuccessful())
            return; //If the task fails skip
           pushToken = task.getResult(); //Get the FCM Token
          });

 }

}
