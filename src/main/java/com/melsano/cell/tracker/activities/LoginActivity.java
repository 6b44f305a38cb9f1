/*
 * Runs the login screen, where a user signs in with Google, Facebook or Twitter through Firebase
 * Authentication, or enters an eight-character invitation code that the server checks. A completed
 * Firebase sign-in from any of the three providers reaches onLoginComplete. That method posts the
 * Firebase profile to the server login call, saves the returned User locally and opens
 * MainActivity, or it hides the loader and reports failure. Google sign-in adds a server email
 * check between picking the account and the Firebase sign-in. The shared TrackerUtils helper holds
 * the loader, snackbars and FirebaseAuth. onDestroy sets it to null, so several later callbacks
 * check it first.
 */
package com.melsano.cell.tracker.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.chat.PrivacyPolicyDialog;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.models.UserData;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import java.util.HashMap;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the loader dialog, snackbars, network checks, the server hash key and the FirebaseAuth
     * instance used by every flow here. onDestroy sets it to null, so callbacks that can arrive
     * after the screen is gone test it before use.
     */
    private TrackerUtils appHelper;
    private LoginButton facebookLoginButton;
    /**
     * Created anew on each Facebook attempt and fed by onActivityResult. It stays null until the
     * first Facebook tap, which is why onActivityResult checks it.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Set in loginWithGoogle and read in launchGoogleSignIn, so launchGoogleSignIn only works
     * after loginWithGoogle has built the client.
     */
    private GoogleSignInClient googleSignInClient;

    static {
        // Runs once, when the class loads and before any onCreate. It lets vector drawables
        // referenced from other resources be inflated through AppCompat on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The helper is created before any listener is attached, because every click path below
        // uses it.
        appHelper = new TrackerUtils(this);
        // The API client lives in a static application field and is created here only if nothing
        // created it earlier. Every server call in this class goes through it.
        if (FamilyLocatorApplication.apiService == null)
            FamilyLocatorApplication.apiService = ApiClient.getInstance();

        TrackerUtils.logModule(getString(R.string.login_activity));

        TextView tvTermsAndConditions = findViewById(R.id.tvTAndC);
        facebookLoginButton = findViewById(R.id.buttonFacebook);

        SpannableString ss = new SpannableString(getString(R.string.privacy_policy) + " and " + getString(R.string.t_and_c));
        // The fixed offsets line up only if the privacy policy text is 14 characters long. Then "
        // and " fills 14 to 18, and the terms text starts at 19 and runs 20 characters to end at
        // 39.
        ss.setSpan(new UnderlineSpan(), 0, 14, 0);
        ss.setSpan(new UnderlineSpan(), 19, 39, 0);

        tvTermsAndConditions.setText(ss);
        tvTermsAndConditions.setTextColor(Color.WHITE);
        tvTermsAndConditions.setOnClickListener(this);

        // All four login rows, both role images and the terms text share this activity as
        // listener, and onClick tells them apart by view id.
        findViewById(R.id.linearLoginFacebook).setOnClickListener(this);
        findViewById(R.id.linearLoginTwitter).setOnClickListener(this);
        findViewById(R.id.linearLoginGoogle).setOnClickListener(this);
        findViewById(R.id.linerInviteLogin).setOnClickListener(this);

        ImageView ivImageKid = findViewById(R.id.imageViewKid);
        ImageView ivImageParent = findViewById(R.id.imageViewParent);

        ivImageKid.setOnClickListener(this);
        ivImageParent.setOnClickListener(this);
    }

    private void signInFirebaseWithGoogle(GoogleSignInAccount acct) {
        // The second argument is the access token, which is not needed here. The ID token is
        // present only because loginWithGoogle requested it. Passing the activity scopes the
        // listener to it, so Play services removes the listener when the activity stops.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        appHelper.auth.signInWithCredential(credential).addOnCompleteListener(this, this::onGoogleFirebaseSignIn);
    }

    private void signInFirebaseWithFacebook(AccessToken token) {
        // Turns the Facebook access token string into a Firebase credential. The result is handled
        // by onFacebookFirebaseSignIn in the same way as the Google path.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        appHelper.auth.signInWithCredential(credential).addOnCompleteListener(this, this::onFacebookFirebaseSignIn);
    }

    private void handleSocialLogin(String provider) {
        if (appHelper.isNetworkAvailable()) {
            // The loader is shown when a login starts, unless it is still showing.
            if (!appHelper.isLoaderShowing())
                appHelper.showLoader(this);
            // Signing out any earlier Firebase session means getCurrentUser, read later in the
            // sign-in handlers, can only return the account from this attempt.
            if (appHelper.auth.getCurrentUser() != null)
                appHelper.auth.signOut();

            // Provider names are compared ignoring case. They are the strings onClick passes, and
            // the first three match Firebase provider ids.
            if (provider.equalsIgnoreCase("google.com")) {
                loginWithGoogle();
            } else if (provider.equalsIgnoreCase("twitter.com")) {
                loginWithTwitter();
            } else if (provider.equalsIgnoreCase("facebook.com")) {
                loginWithFacebook();
            } else if (provider.equalsIgnoreCase("invitation")) {
                String invitationCode = ((EditText) findViewById(R.id.editTextInviteCoe)).getText().toString().trim();
                // The code must be exactly 8 characters after trimming. For example, " AB12CD34 "
                // is sent as "AB12CD34", while a 7-character entry hides the loader and shows the
                // error snackbar without any server call.
                if (TrackerUtils.isNotEmpty(invitationCode) && invitationCode.length() == 8) {
                    verifyInvitationCode(invitationCode);
                } else {
                    if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                    appHelper.showSnackbar(this, getString(R.string.enter_invitation_code_error));
                }
            }
        } else {
            // Without a network, no loader is shown and no flow starts.
            appHelper.showSnackbar(this, getString(R.string.no_internet));
        }
    }

    private void loginWithFacebook() {
        // A fresh manager on every attempt means the callback registered below is the one that
        // receives this attempt's result.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton.setPermissions("email", "public_profile");
        // The callback is registered on the layout's Facebook LoginButton, and performClick then
        // starts the SDK login from the custom row. The SDK returns its answer through
        // onActivityResult, which forwards it to this manager.
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only a successful Facebook login moves on to the Firebase sign-in.
                signInFirebaseWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error only dismiss the loader. No snackbar is shown and
                // onLoginComplete is not called.
                appHelper.loaderDialog.dismiss();
            }

            @Override
            public void onError(FacebookException exception) {
                appHelper.loaderDialog.dismiss();
            }
        });
        facebookLoginButton.performClick();
    }

    private void loginWithGoogle() {
        // requestIdToken with the web client id makes the returned account carry the ID token that
        // GoogleAuthProvider needs. requestEmail makes getEmail available for the server check in
        // verifyGoogleAccount.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is stored in the field before launchGoogleSignIn reads it.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        launchGoogleSignIn();
    }

    private void loginWithTwitter() {
        try {
            OAuthProvider.Builder providerBuilder = OAuthProvider.newBuilder("twitter.com");
            // getPendingAuthResult is non-null when a provider sign-in started earlier is still in
            // progress, for example after the activity was recreated while the external sign-in
            // page was open. In that case the flow waits for that result instead of starting a
            // second flow.
            Task<AuthResult> pendingResult = appHelper.auth.getPendingAuthResult();
            if (pendingResult != null) {
                pendingResult.addOnSuccessListener((AuthResult result) -> onTwitterPendingResult(result))
                        .addOnFailureListener((Exception exception) -> onTwitterPendingFailure(exception));
            } else {
                // Opens the Twitter sign-in outside the app, and the returned task completes with
                // an AuthResult. Both success paths pass that result's credential to
                // signInFirebaseWithCredential.
                appHelper.auth.startActivityForSignInWithProvider(this, providerBuilder.build())
                        .addOnSuccessListener((AuthResult result) -> onTwitterSignInResult(result))
                        .addOnFailureListener((Exception exception) -> onTwitterSignInFailure(exception));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while setting up the Twitter flow is treated as a failed login.
            onLoginComplete(null);
        }
    }

    /**
     * Reads the user from FirebaseAuth rather than from the task. On failure, null sends
     * onLoginComplete down its error path.
     */
    private void onGoogleFirebaseSignIn(Task task) {
        if (task.isSuccessful()) {
            onLoginComplete(appHelper.auth.getCurrentUser());
        } else {
            onLoginComplete(null);
        }
    }

    /**
     * Behaves the same as onGoogleFirebaseSignIn, for the Facebook credential.
     */
    private void onFacebookFirebaseSignIn(Task task) {
        if (task.isSuccessful()) {
            onLoginComplete(appHelper.auth.getCurrentUser());
        } else {
            onLoginComplete(null);
        }
    }

    /**
     * Used only by the Twitter paths, with the credential taken from an AuthResult.
     */
    private void signInFirebaseWithCredential(AuthCredential credential) {
        appHelper.auth.signInWithCredential(credential).addOnCompleteListener(this, this::onCredentialSignIn);
    }

    private void onCredentialSignIn(Task task) {
        if (task.isSuccessful()) {
            onLoginComplete(appHelper.auth.getCurrentUser());
        } else {
            onLoginComplete(null);
        }
    }

    /**
     * Handles a sign-in that was already pending when loginWithTwitter ran.
     */
    private void onTwitterPendingResult(AuthResult result) {
        signInFirebaseWithCredential(result.getCredential());
    }

    private void onTwitterPendingFailure(Exception exception) {
        onLoginComplete(null);
    }

    private void onTwitterSignInResult(AuthResult result) {
        signInFirebaseWithCredential(result.getCredential());
    }

    private void onTwitterSignInFailure(Exception exception) {
        onLoginComplete(null);
    }

    /**
     * The launcher is a field initializer, so it is registered while the activity is being
     * constructed. registerForActivityResult must be called before the activity reaches the
     * started state.
     */
    final ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onGoogleSignInResult(result)
    );

    private void onGoogleSignInResult(ActivityResult result) {
        // Any result code other than RESULT_OK, such as backing out of the account picker, counts
        // as a failed login.
        if (result != null && result.getResultCode() == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult throws ApiException when the picker reported a sign-in error, and the
                // catch turns that into a failed login.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The account goes to the server email check before any Firebase sign-in
                    // happens.
                    verifyGoogleAccount(account);
                } else {
                    // A null account shows a snackbar but leaves the loader as it is.
                    appHelper.showSnackbar(this, getString(R.string.something_went_wrong));
                }
            } catch (ApiException ignored) {
                onLoginComplete(null);
            }
        } else {
            onLoginComplete(null);
        }
    }

    private void showLoginHelpDialog(int selectedUserType) {
        // Any value other than 2, including the 1 that onClick passes for the parent image, shows
        // the parent text.
        String message = getString(R.string.message_parent_login);
        // user type 2 is a kid account
        if (selectedUserType == 2)
            message = getString(R.string.message_kids_login);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.login_help));
        builder.setMessage(message);
        // A null listener means the OK button only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * Requires googleSignInClient, which loginWithGoogle sets just before calling this. The
     * picker's result arrives in onGoogleSignInResult through googleSignInLauncher. An exception
     * here is only printed.
     */
    private void launchGoogleSignIn() {
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            googleSignInLauncher.launch(signInIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Firebase profile to the server's login endpoint, then turns the returned UserData
     * into a local User record. A missing email, phone, photo or push token is sent as an empty
     * string, so the map always carries the same keys.
     */
    private void registerUserOnServer(FirebaseUser user) {
        HashMap<String, String> params = new HashMap<>();
        // The userID sent is whatever appHelper.getTimeTick returns at the moment of the call.
        params.put("userID", appHelper.getTimeTick());
        params.put("userFirebaseId", user.getUid());
        params.put("userName", user.getDisplayName());

        if (TrackerUtils.isNotEmpty(user.getEmail())) {
            params.put("userEmail", user.getEmail());
        } else params.put("userEmail", "");

        if (TrackerUtils.isNotEmpty(user.getPhoneNumber())) {
            params.put("mobileNumber", user.getPhoneNumber());
        } else params.put("mobileNumber", "");

        // The photo URL is sent only when appHelper.isValidUri accepts it. Otherwise an empty
        // string goes instead.
        if (appHelper.isValidUri(user.getPhotoUrl())) {
            params.put("userProfileUrl", String.valueOf(user.getPhotoUrl()));
        } else params.put("userProfileUrl", "");

        if (FamilyLocatorApplication.pushToken != null) {
            params.put("userPushToken", FamilyLocatorApplication.pushToken);
        } else params.put("userPushToken", "");

        // Social logins always register with userType 1, the same value showLoginHelpDialog uses
        // for the parent help text.
        params.put("userType", String.valueOf(1));
        // Entry 1 of the provider data list, not entry 0, supplies the provider id that
        // getSourceLabel turns into the login type.
        params.put("socialLoginType", appHelper.getSourceLabel(user.getProviderData().get(1).getProviderId()));

        // Parent id, speed limit and invitation code are fixed at "0" on this path. Invitation
        // codes go through verifyInvitationCode instead.
        params.put("userParentId", "0");
        params.put("userSpeedLimit", "0");
        params.put("invitationCode", "0");
        params.put("device", "android");

        // Every server call here passes appHelper.hashKey as its first argument.
        FamilyLocatorApplication.apiService.login(appHelper.hashKey, params, new retrofit2.Callback<UserDataAll>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<UserDataAll> call, @NonNull Throwable t) {
                // A transport failure shows no message, and the loader is hidden through
                // onLoginFailed and the check below.
                onLoginFailed();
                if (appHelper != null && appHelper.isLoaderShowing())
                    appHelper.loaderDialog.dismiss();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<UserDataAll> call, @NonNull retrofit2.Response<UserDataAll> response) {
                try {
                    // A null body makes requireNonNull throw. The catch at the end of this method
                    // then hides the loader and reports failure.
                    UserData userData = Objects.requireNonNull(response.body()).getUserData();
                    if (userData != null) {
                        // Integer.parseInt and Double.parseDouble throw on a non-numeric userType
                        // or speed limit, for example an empty string. That also ends in the catch
                        // below.
                        User user = new User(userData.getUserFirebaseId(), userData.getUserID(), userData.getUserName(),
                                userData.getUserEmail(), "", "", userData.getMobileNumber(), userData.getUserProfileUrl(),
                                userData.getSocialLoginType(), true, false, Integer.parseInt(userData.getUserType()),
                                0, 0, Double.parseDouble(userData.getUserSpeedLimit()), 0, 0, 0,
                                userData.getUserParentId(), "0", 3, userData.getUserRefreshToken(),
                                userData.getUserRefCode());
                        try {
                            // If saving fails, the loader is hidden and the method returns, so
                            // MainActivity is not opened.
                            user.save();
                        } catch (Exception e) {
                            onLoginFailed();
                            return;
                        }
                        if (appHelper != null && appHelper.isLoaderShowing())
                            appHelper.loaderDialog.dismiss();

                        // MainActivity opens only when the saved user's isLoggedIn field is true.
                        // Otherwise the screen stays open with the loader dismissed.
                        if (user.isLoggedIn) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish takes the login screen off the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        }
                    } else {
                        onLoginFailed();
                        if (appHelper != null && appHelper.isLoaderShowing())
                            appHelper.loaderDialog.dismiss();
                        if (appHelper != null) {
                            // Whenever the server sent a response code, its message is shown.
                            // Without a code, the generic error is shown.
                            if (Objects.requireNonNull(response.body()).getResponseCode() != null) {
                                appHelper.showSnackbar(LoginActivity.this, Objects.requireNonNull(response.body()).getResponseMsg());
                            } else
                                appHelper.showSnackbar(LoginActivity.this, getString(R.string.something_went_wrong));
                        }
                    }
                } catch (Exception e) {
                    if (appHelper != null && appHelper.isLoaderShowing())
                        appHelper.loaderDialog.dismiss();
                    onLoginFailed();
                }
            }
        });
    }

    /**
     * A non-null user continues to server registration. Null is the shared failure path for every
     * provider: it hides the loader, shows the generic error and calls onLoginFailed.
     */
    private void onLoginComplete(FirebaseUser authUser) {
        if (authUser != null) {
            registerUserOnServer(authUser);
        } else {
            try {
                // If onDestroy has already cleared appHelper, a new helper is built and its loader
                // shown. The check below then finds the loader showing and dismisses it with the
                // snackbar.
                if (appHelper == null) {
                    appHelper = new TrackerUtils(this);
                    appHelper.showLoader(this);
                }

                if (appHelper != null && appHelper.isLoaderShowing()) {
                    appHelper.loaderDialog.dismiss();
                    appHelper.showSnackbar(this, getString(R.string.something_went_wrong));
                }
                onLoginFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without a data intent return here, so only results that carry data reach the
        // Facebook callback manager.
        if (data == null)
            return;

        // Google results arrive through googleSignInLauncher instead. Only Facebook's result comes
        // through this method.
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewParent:
                showLoginHelpDialog(1);
                break;

            case R.id.imageViewKid:
                showLoginHelpDialog(2);
                break;

            case R.id.linerInviteLogin:
                handleSocialLogin("invitation");
                break;

            case R.id.linearLoginFacebook:
                handleSocialLogin("facebook.com");
                break;

            case R.id.linearLoginGoogle:
                handleSocialLogin("google.com");
                break;

            case R.id.linearLoginTwitter:
                handleSocialLogin("twitter.com");
                break;

            case R.id.tvTAndC:
                showTermsDialog();
                break;

        }
    }

    private void verifyGoogleAccount(GoogleSignInAccount acct) {
        // Asks the server whether the Google account's email may log in. Only an OK response code
        // goes on to the Firebase sign-in.
        FamilyLocatorApplication.apiService.checkEmail(appHelper.hashKey, acct.getEmail(), new retrofit2.Callback<ResponseCodeModel>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull Throwable t) {
                // A transport failure only hides the loader, with no message.
                if (appHelper != null && appHelper.isLoaderShowing())
                    appHelper.loaderDialog.dismiss();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull retrofit2.Response<ResponseCodeModel> response) {
                try {
                    if (appHelper == null) return;
                    // On an OK code the loader stays visible, because the Firebase sign-in and the
                    // server login that follow still depend on it.
                    if (appHelper.isResponseCodeOk(Objects.requireNonNull(response.body()).getResponseCode())) {
                        signInFirebaseWithGoogle(acct);
                    } else {
                        if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                        appHelper.showSnackbar(LoginActivity.this, Objects.requireNonNull(response.body()).getResponseMsg());
                    }
                } catch (Exception e) {
                    if (appHelper == null) return;
                    if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                    appHelper.showSnackbar(LoginActivity.this, getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void verifyInvitationCode(String invitationCode) {
        // Asks the server to check the invitation code. On success, the response message carries
        // the parent id that the invite screen needs.
        FamilyLocatorApplication.apiService.checkInvitation(appHelper.hashKey, invitationCode, new retrofit2.Callback<ResponseCodeModel>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull Throwable t) {
                // appHelper is null once onDestroy has run, and this answer may arrive after that.
                if (appHelper == null) return;
                if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                appHelper.showSnackbar(LoginActivity.this, getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseCodeModel> call, @NonNull retrofit2.Response<ResponseCodeModel> response) {
                try {
                    if (appHelper == null) return;
                    if (appHelper.isResponseCodeOk(Objects.requireNonNull(response.body()).getResponseCode())) {
                        if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                        // An OK code with an empty message still counts as an invalid code.
                        if (TrackerUtils.isNotEmpty(Objects.requireNonNull(response.body()).getResponseMsg())) {
                            Intent i = new Intent(LoginActivity.this, InviteLoginActivity.class);
                            // The server's message is passed on as the parent id, together with
                            // the code itself, for InviteLoginActivity to finish registration.
                            i.putExtra("userParentId", Objects.requireNonNull(response.body()).getResponseMsg());
                            i.putExtra("invitationCode", invitationCode);
                            startActivity(i);
                            // finish removes the login screen, so Back from the invite screen does
                            // not return here.
                            finish();
                        } else
                            appHelper.showSnackbar(LoginActivity.this, getString(R.string.invalid_invitation_code));
                    } else {
                        if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                        appHelper.showSnackbar(LoginActivity.this, Objects.requireNonNull(response.body()).getResponseMsg());
                    }
                } catch (Exception e) {
                    if (appHelper == null) return;
                    if (appHelper.isLoaderShowing()) appHelper.loaderDialog.dismiss();
                    appHelper.showSnackbar(LoginActivity.this, getString(R.string.something_went_wrong));
                }
            }
        });
    }

    public void showTermsDialog() {
        // With no network, a toast is shown instead of a snackbar, and the dialog is not opened.
        if (appHelper.isNetworkAvailable()) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
                Bundle bundle = new Bundle();
                // The dialog reads isFromMain from its arguments. It is always set to true here.
                bundle.putBoolean("isFromMain", true);
                privacyPolicyDialog.setArguments(bundle);
                // Any exception while building or showing the dialog is ignored, so a tap may
                // simply do nothing.
                privacyPolicyDialog.show(ft, "txn_tag");
            } catch (Exception ignored) {
            }
        } else appHelper.showToast(getString(R.string.no_internet));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing the loader here keeps the dialog from outliving the activity's window.
            if (appHelper.isLoaderShowing())
                appHelper.loaderDialog.dismiss();

            facebookCallbackManager = null;
            googleSignInClient = null;
            facebookLoginButton = null;
            // Setting the helper to null is what the later network callbacks test for. Any
            // exception in this block, including a null helper, is ignored.
            appHelper = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onLoginFailed() {
        // Only hides the loader; any message is shown by the caller. appHelper is null once
        // onDestroy has run, and a request can fail after that.
        if (appHelper != null)
            appHelper.hideLoader(this);
    }
}
