/*
 * Signs in a user who arrived with an invitation, through Facebook, Google or Twitter, and
 * registers that user with the backend before opening the main screen. A click picks a provider,
 * and each provider flow ends in a Firebase sign-in with a credential whose outcome feeds
 * handleLoginResult. Google sign-in first passes a server email check in verifyGoogleAccount.
 * handleLoginResult needs the invitationCode extra and then calls registerInvitedUser, which posts
 * the profile, saves the returned user locally and moves on to MainActivity. A loader dialog held
 * by appUtils is shown when a login starts and closed on the outcome paths, and a banner ad
 * follows the activity lifecycle.
 */
package com.melsano.cell.tracker.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.UserData;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import java.util.HashMap;
import java.util.Objects;

public class InviteLoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created per Facebook attempt in loginWithFacebook and fed by onActivityResult; it is null
     * until the first attempt, hence the null check there.
     */
    private CallbackManager callbackManager;
    /**
     * Facebook's own login button from the layout; clicks on the custom Facebook row reach it
     * through performClick.
     */
    private LoginButton facebookLoginButton;
    /**
     * Built in loginWithGoogle and used by startGoogleSignIn to obtain the sign-in intent.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Holds the auth, database, loader dialog and hash key used by every login path; set in
     * onCreate and cleared in onDestroy.
     */
    private TrackerUtils appUtils;

    /**
     * Assigned in navigateToMain just before the activity finishes.
     */
    private com.google.firebase.database.DatabaseReference databaseReference;
    private AdView adView;

    // Registration callback for the Google SignIn Intent.
    ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSignInResult
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerUtils.logModule(getString(R.string.invite_login_activity));
        setContentView(R.layout.activity_invite_login);
        // Must exist before any click, because every login path reads appUtils.
        appUtils = new TrackerUtils(this);

        facebookLoginButton = findViewById(R.id.buttonFacebook);

        RelativeLayout relativeLayoutFacebook = findViewById(R.id.relativeLoginFacebook);
        relativeLayoutFacebook.setOnClickListener(this);

        RelativeLayout relativeLayoutGoogle = findViewById(R.id.relativeLoginGoogle);
        relativeLayoutGoogle.setOnClickListener(this);

        RelativeLayout relativeLayoutTwitter = findViewById(R.id.relativeLoginTwitter);
        relativeLayoutTwitter.setOnClickListener(this);

        // The AdView is created in code and placed in banner_container; its size is set later in
        // loadBannerAd, before loading.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.small_banner));
        adContainer.addView(adView);

        loadBannerAd();

    }

    @Override
    public void onBackPressed() {
        // Opens LoginActivity before super handles the back press, so back leads to the login
        // screen.
        startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // View IDs not matched below leave providerId null, and the click is ignored.
        String providerId = null;
        switch (v.getId()) {
            case R.id.relativeLoginFacebook:
                providerId = "facebook.com";

                break;
            case R.id.relativeLoginGoogle:
                providerId = "google.com";

                break;
            case R.id.relativeLoginTwitter:
                providerId = "twitter.com";
                break;
        }

        if (providerId != null) {
            startSocialLogin(providerId);
        }
    }

    private void startSocialLogin(String provider) {
        // Without a network only a snackbar is shown and no loader appears.
        if (appUtils.isNetworkAvailable()) {
            // The loader is shown when a login starts, and each login outcome path dismisses it.
            if (!appUtils.isLoaderShowing()) {
                // The check avoids opening a second loader when an earlier attempt left one open.
                appUtils.showLoader(this);
            }

            //Sign out any currently signed in user
            if (appUtils.auth.getCurrentUser() != null) {
                // Signing out first means the current user read in the auth-result handlers
                // belongs to this attempt.
                appUtils.auth.signOut();
            }

            // The comparison ignores case; onClick supplies these IDs in lower case.
            if (provider.equalsIgnoreCase("google.com")) {
                loginWithGoogle();
            } else if (provider.equalsIgnoreCase("twitter.com")) {
                loginWithTwitter();
            } else if (provider.equalsIgnoreCase("facebook.com")) {
                loginWithFacebook();
            }

        } else {
            appUtils.showSnackbar(this, getString(R.string.no_internet));
        }
    }

    private void loginWithTwitter() {

        try {
            // Builds the Twitter OAuth provider, which is used only when no pending result exists.
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
            // A non-null pending result means an earlier provider sign-in is still in flight, so
            // it is finished instead of starting a new one.
            Task<AuthResult> pendingResultTask = appUtils.auth.getPendingAuthResult();
            if (pendingResultTask != null) {
                // There's something already here! Finish the sign-in for your user.
                pendingResultTask
                        .addOnSuccessListener(this::onPendingTwitterResult)
                        .addOnFailureListener(this::onPendingTwitterFailure);
            } else {
                //There's no pending result so you need to start the sign in flow.
                appUtils.auth
                        .startActivityForSignInWithProvider(this, provider.build())
                        .addOnSuccessListener(this::onTwitterSignInResult)
                        .addOnFailureListener(this::onTwitterSignInFailure);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to handleLoginResult(null), which dismisses the loader and
            // shows the something_went_wrong message.
            this.handleLoginResult(null);
        }
    }

    private void loginWithFacebook() {
        // A fresh CallbackManager per attempt; onActivityResult forwards Facebook's activity
        // result to it, and that forwarding is what fires the callback below.
        callbackManager = CallbackManager.Factory.create();

        // Set permissions
        facebookLoginButton.setPermissions("email", "public_profile");

        // Register a callback for responses
        facebookLoginButton.registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token becomes a Firebase credential, and the loader stays
                // open until onFacebookAuthResult resolves.
                firebaseAuthWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook dialog ends the attempt with no message, only closing the
                // loader.
                appUtils.loaderDialog.dismiss();
            }

            @Override
            public void onError(FacebookException exception) {
                // The error is not shown to the user; only the loader is closed.
                appUtils.loaderDialog.dismiss();
            }
        });

        //Simulate a click to start the Facebook login
        facebookLoginButton.performClick();

    }

    /**
     * requestIdToken is what gives firebaseAuthWithGoogle a non-null ID token, and the web client
     * ID comes from resources.
     */
    private void loginWithGoogle() {
        //Setup google sign-in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
        startGoogleSignIn();

    }

    /**
     * The three auth-result handlers map a successful task to the now-current Firebase user and
     * anything else to null, leaving the messages to handleLoginResult.
     */
    private void onGoogleAuthResult(Task task) {
        handleLoginResult(task.isSuccessful() ? appUtils.auth.getCurrentUser() : null);
    }

    private void onFacebookAuthResult(Task task) {
        handleLoginResult(task.isSuccessful() ? appUtils.auth.getCurrentUser() : null);
    }

    private void onCredentialAuthResult(Task task) {
        handleLoginResult(task.isSuccessful() ? appUtils.auth.getCurrentUser() : null);
    }

    /**
     * The pending Twitter result is signed in again with its credential, so both Twitter paths end
     * in onCredentialAuthResult.
     */
    private void onPendingTwitterResult(AuthResult result) {
        // Twitter credential
        signInWithCredential(result.getCredential());
    }

    /**
     * No failure detail reaches the user; handleLoginResult(null) shows the generic message.
     */
    private void onPendingTwitterFailure(Exception exception) {
        this.handleLoginResult(null);
    }

    private void onTwitterSignInResult(AuthResult result) {
        // Twitter credential
        signInWithCredential(result.getCredential());
    }

    private void onTwitterSignInFailure(Exception exception) {
        this.handleLoginResult(null);
    }

    /**
     * Receives the Google sign-in activity result through signInLauncher.
     */
    private void onSignInResult(ActivityResult result) {

        // A non-OK result code, or an ApiException thrown by getResult(), falls through to handleLoginResult(null).
        if (result != null && result.getResultCode() == RESULT_OK) {
            // Get the signed in Google account.
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                GoogleSignInAccount acc = task.getResult(ApiException.class);
                if (acc != null) {
                    // The Google account is checked against the server by email before any
                    // Firebase sign-in.
                    this.verifyGoogleAccount(acc);
                } else {
                    // The return below covers this branch too, so handleLoginResult is not reached
                    // from here.
                    appUtils.showSnackbar(this, getString(R.string.something_went_wrong));
                }
                return;
            } catch (ApiException ignored) {
                //task failed, handled below
            }
        }

        this.handleLoginResult(null);

    }

    /**
     * Only Google sign-in goes through this server email check; Facebook and Twitter sign in to
     * Firebase directly.
     */
    private void verifyGoogleAccount(GoogleSignInAccount account) {
        ApiClient apiService = FamilyLocatorApplication.apiService;
        // With no shared client the method returns and no callback follows.
        if (apiService == null) {
            return;
        }

        apiService
                .checkEmail(appUtils.hashKey, account.getEmail(), new retrofit2.Callback<ResponseCodeModel>() {
                    @Override
                    public void onResponse(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull retrofit2.Response<ResponseCodeModel> response) {
                        try {
                            // A null body makes requireNonNull throw, and the catch turns that
                            // into the generic message with the loader closed.
                            if (appUtils.isResponseCodeOk(Objects.requireNonNull(response.body()).getResponseCode())) {
                                // The loader stays open; onGoogleAuthResult and handleLoginResult
                                // take over from here.
                                firebaseAuthWithGoogle(account);
                            } else {
                                if (appUtils.isLoaderShowing()) {
                                    appUtils.loaderDialog.dismiss();
                                }
                                // The server's own message explains why the email was refused.
                                appUtils.showSnackbar(InviteLoginActivity.this, Objects.requireNonNull(response.body()).getResponseMsg());

                            }

                        } catch (Exception e) {
                            if (appUtils.isLoaderShowing()) {
                                appUtils.loaderDialog.dismiss();
                            }
                            appUtils.showSnackbar(InviteLoginActivity.this, getString(R.string.something_went_wrong));
                        }

                    }

                    @Override
                    public void onFailure(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull Throwable t) {
                        // A network failure closes the loader without showing a message.
                        if (appUtils.isLoaderShowing()) {
                            appUtils.loaderDialog.dismiss();
                        }
                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acc) {
        // Uses only the ID token requested in loginWithGoogle; the access token argument is null.
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(acc.getIdToken(), null);
        // The activity-scoped listener is removed when the activity stops, so a result that
        // arrives after that is not delivered to this handler.
        appUtils.auth
                .signInWithCredential(credential)
                .addOnCompleteListener(this, this::onGoogleAuthResult);
    }

    private void firebaseAuthWithFacebook(AccessToken token) {
        // The Facebook token string becomes the Firebase credential.
        com.google.firebase.auth.AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        appUtils.auth
                .signInWithCredential(credential)
                .addOnCompleteListener(this, this::onFacebookAuthResult);
    }

    /**
     * Shared by both Twitter paths; the same activity-scoped listener rule applies as in
     * firebaseAuthWithGoogle.
     */
    private void signInWithCredential(com.google.firebase.auth.AuthCredential credential) {
        appUtils.auth
                .signInWithCredential(credential)
                .addOnCompleteListener(this, this::onCredentialAuthResult);

    }

    private void loadBannerAd() {
        try {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            com.google.android.gms.ads.AdSize adSize = TrackerUtils.getAdSize(this);
            // The size is set before loadAd, since an AdView needs a size before it can load.
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
            // Reached only if no NullPointerException was thrown above; such an exception is
            // swallowed and leaves the view as it was.
            adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login results reach their callback only through this forwarding, while Google
        // results arrive through signInLauncher instead.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a non-empty invitation code the loader is left open, because registerInvitedUser closes
     * it on its own outcomes.
     */
    private void handleLoginResult(FirebaseUser firebaseUser) {
        String message;
        if (firebaseUser != null) {
            // A signed-in user still needs a non-empty invitationCode extra, or the
            // empty_invitation_code message is shown. A null user shows something_went_wrong.
            if (TrackerUtils.isNotEmpty(getIntent().getStringExtra("invitationCode"))) {
                // userParentId is null when that extra is absent and is sent unchanged.
                registerInvitedUser(firebaseUser, getIntent().getStringExtra("invitationCode"), getIntent().getStringExtra("userParentId"));
                return;
            } else {
                if (appUtils.isLoaderShowing()) {
                    appUtils.loaderDialog.dismiss();
                }
                message = getString(R.string.empty_invitation_code);
            }
        } else {
            if (appUtils.isLoaderShowing()) {
                appUtils.loaderDialog.dismiss();
            }
            message = getString(R.string.something_went_wrong);
        }

        appUtils.showSnackbar(this, message);
    }

    private void registerInvitedUser(FirebaseUser firebaseUser, String invitationCode, String userParentId) {
        HashMap<String, String> createUser = new HashMap<>();
        createUser.put("userID", appUtils.getTimeTick());
        createUser.put("userFirebaseId", firebaseUser.getUid());
        createUser.put("userName", firebaseUser.getDisplayName());
        // A missing email, phone number, photo URL or push token is sent as an empty string rather
        // than left out of the map.
        if (TrackerUtils.isNotEmpty(firebaseUser.getEmail())) {
            createUser.put("userEmail", firebaseUser.getEmail());
        } else {
            createUser.put("userEmail", "");
        }

        if (TrackerUtils.isNotEmpty(firebaseUser.getPhoneNumber())) {
            createUser.put("mobileNumber", firebaseUser.getPhoneNumber());
        } else {
            createUser.put("mobileNumber", "");
        }

        if (appUtils.isValidUri(firebaseUser.getPhotoUrl())) {
            createUser.put("userProfileUrl", String.valueOf(firebaseUser.getPhotoUrl()));
        } else {
            createUser.put("userProfileUrl", "");
        }

        if (FamilyLocatorApplication.pushToken != null) {
            createUser.put("userPushToken", FamilyLocatorApplication.pushToken);
        } else {
            createUser.put("userPushToken", "");
        }

        // userType is sent as the string 2 and userSpeedLimit as 0, but the local User is filled
        // from the server reply, not from these values.
        createUser.put("userType", String.valueOf(2));
        // Reads the entry at index 1 of firebaseUser.getProviderData(), so that list must hold at least two
        // entries. Otherwise the exception escapes this method.
        createUser.put("socialLoginType", appUtils.getSourceLabel(firebaseUser.getProviderData().get(1).getProviderId()));
        createUser.put("userParentId", userParentId);
        createUser.put("userSpeedLimit", "0");
        createUser.put("invitationCode", invitationCode);

        ApiClient apiService = FamilyLocatorApplication.apiService;
        // Same early return as in verifyGoogleAccount when the shared client is null.
        if (apiService == null) {
            return;
        }

        apiService
                .login(appUtils.hashKey, createUser, new retrofit2.Callback<UserDataAll>() {
                    @Override
                    public void onResponse(@NonNull retrofit2.Call<UserDataAll> call, @NonNull retrofit2.Response<UserDataAll> response) {
                        try {
                            //Get user data
                            UserData userData = Objects.requireNonNull(response.body()).getUserData();
                            if (userData != null) {
                                // userType and userSpeedLimit must parse as numbers; a null or
                                // malformed value throws into the outer catch, which closes the
                                // loader and reports failure.
                                int userType = Integer.parseInt(userData.getUserType());
                                // The profile fields come from the server reply; the remaining
                                // positional values are fixed literals.
                                User user = new User(
                                        userData.getUserFirebaseId(),
                                        userData.getUserID(),
                                        userData.getUserName(),
                                        userData.getUserEmail(),
                                        "",
                                        "",
                                        userData.getMobileNumber(),
                                        userData.getUserProfileUrl(),
                                        userData.getSocialLoginType(),
                                        true,
                                        false,
                                        userType,
                                        0,
                                        0.0,
                                        Double.parseDouble(userData.getUserSpeedLimit()),
                                        0.0,
                                        0.0,
                                        0L,
                                        userData.getUserParentId(),
                                        "0",
                                        3,
                                        userData.getUserRefreshToken(),
                                        userData.getUserRefCode()
                                );
                                try {
                                    // A failed save calls handleLoginFailure, yet execution
                                    // continues to the loader and isLoggedIn checks below.
                                    user.save();
                                } catch (Exception ex) {
                                    appUtils.handleLoginFailure(InviteLoginActivity.this);
                                }
                                if (appUtils.isLoaderShowing()) {
                                    appUtils.loaderDialog.dismiss();
                                }

                                // Only a user whose isLoggedIn flag is set goes on to
                                // MainActivity.
                                if (user.isLoggedIn) {
                                    navigateToMain(user.userParentId, user.appUID);
                                } else {
                                    appUtils.handleLoginFailure(InviteLoginActivity.this);
                                }

                            } else {
                                if (appUtils.isLoaderShowing()) {
                                    appUtils.loaderDialog.dismiss();
                                }

                                // The server message is used only when a response code is present,
                                // otherwise the generic text is shown.
                                if (Objects.requireNonNull(response.body()).getResponseCode() != null) {
                                    appUtils.showSnackbar(InviteLoginActivity.this, Objects.requireNonNull(response.body()).getResponseMsg());
                                } else {
                                    appUtils.showSnackbar(InviteLoginActivity.this, getString(R.string.something_went_wrong));
                                }

                                // Runs after the message above, so the user sees the message and
                                // then the failure handling.
                                appUtils.handleLoginFailure(InviteLoginActivity.this);
                            }
                        } catch (Exception e) {
                            if (appUtils.isLoaderShowing()) {
                                appUtils.loaderDialog.dismiss();
                            }

                            appUtils.handleLoginFailure(InviteLoginActivity.this);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull retrofit2.Call<UserDataAll> call, @NonNull Throwable t) {
                        // A network failure closes the loader and goes straight to
                        // handleLoginFailure.
                        if (appUtils.isLoaderShowing()) {
                            appUtils.loaderDialog.dismiss();
                        }

                        appUtils.handleLoginFailure(InviteLoginActivity.this);

                    }
                });

    }

    private void navigateToMain(String parentID, String appUID) {
        // Writes under users/<parentID>/m/<appUID>; setValue is asynchronous and is not awaited
        // before the activity finishes.
        databaseReference = appUtils.database.getReference("users")
                .child(parentID);

        databaseReference.child("m").child(appUID).setValue(10); //Set priority
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes this screen, so back from MainActivity does not return to it.
        finish();
    }

    private void startGoogleSignIn() {
        try {
            // The result arrives in onSignInResult; an exception while getting or launching the
            // intent is only logged.
            Intent signInIntent = googleSignInClient.getSignInIntent();
            signInLauncher.launch(signInIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // Ads are resumed and paused together with the activity, so the banner does not keep
            // refreshing while the screen is hidden.
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // destroy() releases the ad view before the references are cleared below.
            adView.destroy();
        }

        // The try guards the loader check, which throws if appUtils is already null; clearing the
        // fields drops this activity's references to its helpers.
        try {

            //If loading dialog is still showing when user close
            if (appUtils.isLoaderShowing()) {
                appUtils.loaderDialog.dismiss();
            }

            callbackManager = null;
            googleSignInClient = null;
            facebookLoginButton = null;
            appUtils = null;
            databaseReference = null;
        } catch (Exception ignored) {
        }
    }
}
