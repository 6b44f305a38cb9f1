package com.melsano.cell.tracker.activities;

import static com.melsano.cell.tracker.AppStart.ask;
import static com.melsano.cell.tracker.AppStart.await;
import static com.melsano.cell.tracker.AppStart.follow;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.signInWithGoogle;
import static com.melsano.cell.tracker.AppStart.start;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.orm.SugarRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import dbmodel.User;
import retrofit2.Callback;

/** Jobs 1-4 and 14 from the app's start: splash, parent and child sign-in, terms, logout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    @Rule
    public final AppStart app = new AppStart();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void freshInstallStartsAtSplashAndReachesLogin() {
        assertTrue(start() instanceof LoginActivity);
    }

    @Test
    public void appOpenAdFilledBeforeTheFirstStartShowsBeforeLogin() {
        AdsTestHook.fill(RuntimeEnvironment.getApplication().getString(R.string.start_app_id));
        SplashActivity splash = AppStart.launch();
        waitFor(AdsTestHook::isShowing);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        AdsTestHook.finishShowing(false);
        assertTrue(follow(splash) instanceof LoginActivity);
    }

    @Test
    public void offlineStartOffersTheSettingsOrLeaves() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = AppStart.launch();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.message_no_internet_go_to_settings)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void parentSignsInWithGoogleAndTheNextStartOpensMainAsTheStoredUser() {
        MainActivity main = signInParent();
        User user = new DatabaseHelper().findUser();
        assertEquals("parent@mail.test", user.userEmail);
        assertEquals("Parent", user.userName);
        assertEquals(1, user.userType);
        assertEquals(main.getString(R.string.google_small), user.userLoginType);
        assertEquals(8, user.userRefCode.length());
        // the next start finds the session valid (the database holds this refresh token) and opens Main
        assertEquals(user.userRefreshToken, read("users/" + user.appUID + "/rt"));
        assertTrue(start() instanceof MainActivity);
    }

    @Test
    public void signInOnAnotherDeviceEndsThisSessionAndSigningInAgainTakesThisDevicesToken() {
        signInParent();
        User user = new DatabaseHelper().findUser();
        // the account signs in on another device, with that device's push token
        HashMap<String, String> other = new HashMap<>();
        other.put("userFirebaseId", user.firbaseUID);
        other.put("userPushToken", "token-of-the-other-device");
        ask((Callback<UserDataAll> cb) -> FamilyLocatorApplication.apiService.login("", other, cb));
        assertEquals("token-of-the-other-device", read("users/" + user.appUID + "/pt"));

        // the next start here finds the session ended
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        assertEquals(0, SugarRecord.count(User.class));
        // signing in here again: chat pushes come to this device
        signInWithGoogle(login, R.id.linearLoginGoogle, "g-parent", "parent@mail.test", "Parent");
        assertEquals(FamilyLocatorApplication.pushToken, read("users/" + user.appUID + "/pt"));
    }

    @Test
    public void termsDialogShowsTheServersTermsAsHtml() {
        Activity login = start();
        login.findViewById(R.id.tvTAndC).performClick();
        TextView terms = await(() -> {
            Fragment dialog = ((LoginActivity) login).getSupportFragmentManager().findFragmentByTag("txn_tag");
            TextView text = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.htmlTextView);
            return text != null && text.getText().length() > 0 ? text : null;
        });
        // the server's HTML, shown as text
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
    }

    @Test
    public void invitationCodeOfAnotherLengthIsRefusedWithoutARequest() {
        Activity login = start();
        ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText("ABC1234");
        login.findViewById(R.id.linerInviteLogin).performClick();
        idle();

        assertTrue(shows(login.getWindow().getDecorView(), login.getString(R.string.enter_invitation_code_error)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void childSignsInWithTheParentsCodeAndIsStoredUnderThatParent() {
        AppStart.signInChild("Kid");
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
        String kid = joinChild("Kid");
        await(() -> new DatabaseHelper().findMember(kid));

        shadowOf(main).clickMenuItem(R.id.menuLogout);
        assertTrue(follow(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertEquals(0, SugarRecord.count(User.class));
        HashMap<String, String> ofKid = new HashMap<>();
        ofKid.put("userID", kid);
        Notification told = ask((Callback<NotificationsData> cb) -> FamilyLocatorApplication.apiService.getNotifications("", ofKid, cb))
                .getNotifications().get(0);
        assertEquals("5", told.getNotificationType());
        assertEquals(parentId, told.getMemberID());
    }
}
