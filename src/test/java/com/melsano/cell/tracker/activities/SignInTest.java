package com.melsano.cell.tracker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.api.ApiClient;
import com.melsano.cell.tracker.models.Notification;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.UserDataAll;
import com.melsano.cell.tracker.server.ApiServer;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import dbmodel.User;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Jobs 1-4 and 14 from the app's start: splash, parent and child sign-in, terms, logout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // what SplashActivity set up when the app started
        FamilyLocatorApplication.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /** Runs the main looper until the answer is there (server replies come on other threads). */
    private static <T> T await(Supplier<T> answer) {
        long end = System.currentTimeMillis() + 10_000;
        T value;
        while ((value = answer.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return value;
    }

    /** The body of the server's answer to a request the test makes itself. */
    private static <T> T ask(Consumer<Callback<T>> request) {
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) { body.set(response.body()); }
            public void onFailure(Call<T> call, Throwable t) { }
        });
        return await(body::get);
    }

    private static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value.set(snapshot.getValue()); }
            public void onCancelled(DatabaseError error) { }
        });
        return await(value::get);
    }

    /** The next screen the activity opened (the sign-in screens it opened for a result are passed over). */
    private static Intent started(Activity activity) {
        return await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next == null || next.getComponent() != null ? next : null;
        });
    }

    /** Plays the user on the Google sign-in screen the activity opened. */
    private static void answerGoogle(Activity activity, String id, String email, String name) {
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", name));
    }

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
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void offlineStartOffersTheSettingsOrLeaves() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.message_no_internet_go_to_settings)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void staleRefreshTokenEndsTheStoredSessionAndGoesToLogin() {
        new User("f9", "U9", "Pat", "pat@mail.test", "", "", "", "", "Google", true, false, 1, 0, 0, 0,
                0, 0, 0, "0", "0", 3, "old-token", "CODE0009").save();
        // the account signed in on another device since: the database holds its new token
        FirebaseDatabase.getInstance().getReference("users").child("U9").child("rt").setValue("new-token");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(0, SugarRecord.count(User.class));
    }

    @Test
    public void parentSignsInWithGoogleAndReachesMainAsTheStoredUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.linearLoginGoogle).performClick();
        answerGoogle(login, "g-100", "pat@mail.test", "Pat");

        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        User user = new DatabaseHelper().findUser();
        assertEquals("pat@mail.test", user.userEmail);
        assertEquals("Pat", user.userName);
        assertEquals(1, user.userType);
        assertEquals(login.getString(R.string.google_small), user.userLoginType);
        assertEquals(8, user.userRefCode.length());
        // the next start finds the session valid (the database holds this refresh token) and opens Main
        assertEquals(user.userRefreshToken, read("users/" + user.appUID + "/rt"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void termsDialogShowsTheServersTermsAsHtml() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvTAndC).performClick();
        TextView terms = await(() -> {
            Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("txn_tag");
            TextView text = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.htmlTextView);
            return text != null && text.getText().length() > 0 ? text : null;
        });
        // the server's HTML, shown as text
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
    }

    @Test
    public void invitationCodeOfAnotherLengthIsRefusedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText("ABC1234");
        login.findViewById(R.id.linerInviteLogin).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(shows(login.getWindow().getDecorView(), login.getString(R.string.enter_invitation_code_error)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void childSignsInWithTheParentsCodeAndIsStoredUnderThatParent() {
        // a parent already registered on the server
        HashMap<String, String> parent = new HashMap<>();
        parent.put("userID", "P1");
        parent.put("userFirebaseId", "fb-parent");
        parent.put("userName", "Parent");
        parent.put("userType", "1");
        String code = ask((Callback<UserDataAll> cb) -> ApiClient.getInstance().login("", parent, cb))
                .getUserData().getUserRefCode();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextInviteCoe)).setText(code);
        login.findViewById(R.id.linerInviteLogin).performClick();
        Intent invite = started(login);
        assertEquals(InviteLoginActivity.class.getName(), invite.getComponent().getClassName());

        InviteLoginActivity child = Robolectric.buildActivity(InviteLoginActivity.class, invite).setup().get();
        child.findViewById(R.id.relativeLoginGoogle).performClick();
        answerGoogle(child, "g-200", "kid@mail.test", "Kid");

        assertEquals(MainActivity.class.getName(), started(child).getComponent().getClassName());
        User user = new DatabaseHelper().findUser();
        assertEquals(2, user.userType);
        assertEquals("P1", user.userParentId);
        // the child is listed under the parent, with its location interval
        assertEquals(10L, read("users/P1/m/" + user.appUID));
    }

    @Test
    public void logoutTellsTheMembersEndsTheSessionAndOpensLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.linearLoginGoogle).performClick();
        answerGoogle(login, "g-300", "pat@mail.test", "Pat");
        started(login);
        String parentId = new DatabaseHelper().findUser().appUID;
        new DatabaseHelper().upsertMember("C1", "Kid", "", "", 0, 80, 3, 2, 0, 0, 0, "", "", 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.menuLogout);

        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, SugarRecord.count(User.class));
        HashMap<String, String> ofKid = new HashMap<>();
        ofKid.put("userID", "C1");
        Notification told = ask((Callback<NotificationsData> cb) -> ApiClient.getInstance().getNotifications("", ofKid, cb))
                .getNotifications().get(0);
        assertEquals("5", told.getNotificationType());
        assertEquals(parentId, told.getMemberID());
    }
}
