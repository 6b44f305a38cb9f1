/*
 * Robolectric tests that drive the app from launch through splash, sign-in, session checks and
 * logout, with the main looper paused so work runs only when a test idles or waits through the
 * AppStart helpers. The AppStart rule wraps each test. Its static helpers start screens, follow
 * the activity a screen started, fetch server values with read at slash-separated paths, and call
 * apiService directly with ask. Two private helpers inspect the UI: shows searches a view tree for
 * an exact text, and loaderShowing checks the newest dialog. Assertions combine visible screens,
 * the local User table through DatabaseHelper and SugarRecord, and server values.
 */
package com.melsano.cell.tracker.activities;

import static com.melsano.cell.tracker.AppStart.ask;
import static com.melsano.cell.tracker.AppStart.await;
import static com.melsano.cell.tracker.AppStart.close;
import static com.melsano.cell.tracker.AppStart.follow;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.serverFails;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.signInWithGoogle;
import static com.melsano.cell.tracker.AppStart.start;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static com.melsano.cell.tracker.AppStart.whileAnswersWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdsTestHook;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.models.Notification;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.melsano.cell.tracker.utils.loader.LoaderDialog;
import com.orm.SugarRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import dbmodel.User;
import retrofit2.Callback;

/** From the app's start: splash, parent and child sign-in, terms, logout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    /**
     * As a JUnit rule, AppStart wraps every test method in this class, so each test gets its own
     * prepared app.
     */
    @Rule
    public final AppStart app = new AppStart();

    /**
     * Walks the tree depth first and stops at the first TextView whose whole text equals text.
     * EditText and Button are TextViews, so they count too. A view that is neither a TextView nor
     * a ViewGroup yields false. For example, a decor view holding a layout with a TextView reading
     * "No internet" matches "No internet" but not "No internet.".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Only the newest dialog is checked. A LoaderDialog hidden behind a later dialog counts as not
     * showing, and a null latest dialog fails the instanceof test.
     */
    private static boolean loaderShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof LoaderDialog && latest.isShowing();
    }

    @Test
    public void freshInstallStartsAtSplashAndReachesLogin() {
        // start goes through the splash and returns the screen it ends on, which must be Login on
        // a fresh install.
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        // no loader covers the screen until a sign-in starts; the sign-in shows it while it runs
        assertFalse(loaderShowing());
        login.findViewById(R.id.linearLoginGoogle).performClick();
        assertTrue(loaderShowing());
    }

    @Test
    public void appOpenAdFilledBeforeTheFirstStartShowsBeforeLogin() {
        // The ad is filled for the start app id before launch, so the splash finds one ready
        // instead of loading it.
        AdsTestHook.fill(RuntimeEnvironment.getApplication().getString(R.string.start_app_id));
        SplashActivity splash = AppStart.launch();
        waitFor(AdsTestHook::isShowing);
        // the ad covers the splash, which pauses and resumes behind it: Login waits for the ad
        AppStart.host(splash).pause().resume();
        idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Ending the ad lets the splash go on; follow returns the activity it started.
        AdsTestHook.finishShowing(false);
        Activity login = follow(splash);
        assertTrue(login instanceof LoginActivity);
        // A null peek after follow shows no second screen is queued behind Login.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // the splash is gone once Login shows; the next app-open ad shows on Login
        close(splash);
        ((FamilyLocatorApplication) login.getApplication()).appOpenManager.showAdIfAvailable(null);
        idle();
        assertTrue(AdsTestHook.isShowing());
    }

    @Test
    public void offlineStartOffersTheSettingsOrLeaves() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see the device as offline when it asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = AppStart.launch();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.message_no_internet_go_to_settings)));
        // The negative button is the leave choice, and the splash is expected to finish after it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void parentSignsInWithGoogleAndTheNextStartOpensMainAsTheStoredUser() {
        MainActivity main = signInParent();
        // findUser returns the one user stored locally after sign-in.
        User user = new DatabaseHelper().findUser();
        assertEquals("parent@mail.test", user.userEmail);
        assertEquals("Parent", user.userName);
        // A parent is stored with type 1, while the child test expects 2.
        assertEquals(1, user.userType);
        assertEquals(main.getString(R.string.google_small), user.userLoginType);
        // The referral code is 8 characters long, the same length the invitation code field
        // accepts in invitationCodeOfAnotherLengthIsRefusedWithoutARequest.
        assertEquals(8, user.userRefCode.length());
        // the next start finds the session valid (the database holds this refresh token) and opens Main,
        // after the full wait also when the user leaves the splash for a moment
        assertEquals(user.userRefreshToken, read("users/" + user.appUID + "/rt"));
        SplashActivity splash = AppStart.launch();
        idle();
        AppStart.host(splash).pause().resume();
        idle();
        // The pause and resume happen during the splash wait and must not open Main early.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(follow(splash) instanceof MainActivity);
    }

    @Test
    public void signInOnAnotherDeviceEndsThisSessionAndSigningInAgainTakesThisDevicesToken() {
        signInParent();
        User user = new DatabaseHelper().findUser();
        // the account signs in on another device, with that device's push token
        HashMap<String, String> other = new HashMap<>();
        // The same Firebase id with a different push token stands in for the account signing in on
        // a second device.
        other.put("userFirebaseId", user.firbaseUID);
        other.put("userPushToken", "token-of-the-other-device");
        // ask performs the call synchronously through the API with an empty first argument and
        // returns its body.
        ask((Callback<UserDataAll> cb) -> FamilyLocatorApplication.apiService.login("", other, cb));
        assertEquals("token-of-the-other-device", read("users/" + user.appUID + "/pt"));

        // the next start here finds the session ended
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        // The local user row is deleted when the ended session is found, so no stale account
        // remains.
        assertEquals(0, SugarRecord.count(User.class));
        // signing in here again: chat pushes come to this device
        signInWithGoogle(login, R.id.linearLoginGoogle, "g-parent", "parent@mail.test", "Parent");
        // After signing in again, the server holds this device's token in place of the other
        // device's.
        assertEquals(FamilyLocatorApplication.pushToken, read("users/" + user.appUID + "/pt"));
    }

    @Test
    public void termsDialogShowsTheServersTermsAsHtml() {
        Activity login = start();
        login.findViewById(R.id.tvTAndC).performClick();
        // The dialog fragment under "txn_tag" may be missing, or may have no view yet, and its
        // text stays empty until the server answers. The lambda returns null until all three are
        // ready, and await keeps polling until then.
        TextView terms = await(() -> {
            Fragment dialog = ((LoginActivity) login).getSupportFragmentManager().findFragmentByTag("txn_tag");
            TextView text = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.htmlTextView);
            return text != null && text.getText().length() > 0 ? text : null;
        });
        // the server's HTML, shown as text
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));

        // a server that fails: the dialog stops its progress and tells the user
        serverFails(500);
        ((LoginActivity) login).getSupportFragmentManager().findFragmentByTag("txn_tag").requireView().findViewById(R.id.iv_close).performClick();
        idle();
        login.findViewById(R.id.tvTAndC).performClick();
        ProgressBar progress = await(() -> {
            Fragment dialog = ((LoginActivity) login).getSupportFragmentManager().findFragmentByTag("txn_tag");
            return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.progressPrivacy);
        });
        // The progress bar turning GONE marks the end of the failed request, and only then is the
        // toast checked.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(login.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationCodeOfAnotherLengthIsRefusedWithoutARequest() {
        Activity login = start();
        ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText("ABC1234");
        login.findViewById(R.id.linerInviteLogin).performClick();
        idle();

        assertTrue(shows(login.getWindow().getDecorView(), login.getString(R.string.enter_invitation_code_error)));
        // No screen was started; the refusal happened on Login itself.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void answersArrivingAfterTheLoginScreenClosedAreDropped() {
        // an invitation code is checked while the screen closes
        Activity login = start();
        // The code check is started and the screen is closed inside one whileAnswersWait block, so
        // the check's answer arrives at a closed activity.
        whileAnswersWait(() -> {
            ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText("ABCD1234");
            login.findViewById(R.id.linerInviteLogin).performClick();
            idle();
            close(login);
        });
        // a Twitter registration fails at the server while the screen closes
        Activity again = start();
        serverFails(500);
        whileAnswersWait(() -> {
            again.findViewById(R.id.linearLoginTwitter).performClick();
            idle();
            // Twitter sign-in opens a page for result, and the test answers it with the id, email
            // and displayName extras the screen reads.
            ShadowActivity.IntentForResult page = shadowOf(again).getNextStartedActivityForResult();
            shadowOf(again).receiveResult(page.intent, Activity.RESULT_OK,
                    new Intent().putExtra("id", "t-parent").putExtra("email", "t@mail.test").putExtra("displayName", "T"));
            idle();
            close(again);
        });
        // Neither late answer may store a user.
        assertEquals(0, SugarRecord.count(User.class));
    }

    @Test
    public void childSignsInWithTheParentsCodeAndIsStoredUnderThatParent() {
        // inviteScreen returns the child's invitation screen.
        Activity invite = AppStart.inviteScreen("Kid");
        // the invitation screen opens without a loader over it
        assertFalse(loaderShowing());
        signInWithGoogle(invite, R.id.relativeLoginGoogle, "g-Kid", "Kid@mail.test", "Kid");
        User user = new DatabaseHelper().findUser();
        assertEquals(2, user.userType);
        assertEquals("Kid", user.userName);
        // the child is listed under the parent, with its location interval
        assertEquals(10L, read("users/" + user.userParentId + "/m/" + user.appUID));
    }

    @Test
    public void logoutTellsTheMembersEndsTheSessionAndOpensLogin() {
        MainActivity main = signInParent();
        String parentId = new DatabaseHelper().findUser().appUID;
        // joinChild returns the child's id. The await then waits until that member is also stored
        // locally, so logout has a member to tell.
        String kid = joinChild("Kid");
        await(() -> new DatabaseHelper().findMember(kid));

        // Logout is started from the options menu item.
        shadowOf(main).clickMenuItem(R.id.menuLogout);
        assertTrue(follow(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertEquals(0, SugarRecord.count(User.class));
        HashMap<String, String> ofKid = new HashMap<>();
        ofKid.put("userID", kid);
        // The child's notifications are fetched straight from the API; the first must be type "5"
        // and name the parent as its member.
        Notification told = ask((Callback<NotificationsData> cb) -> FamilyLocatorApplication.apiService.getNotifications("", ofKid, cb))
                .getNotifications().get(0);
        assertEquals("5", told.getNotificationType());
        assertEquals(parentId, told.getMemberID());
    }
}
