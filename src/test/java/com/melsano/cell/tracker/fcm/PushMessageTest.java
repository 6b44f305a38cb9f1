package com.melsano.cell.tracker.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.server.ApiServer;
import com.melsano.cell.tracker.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNotificationManager;

import dbmodel.User;

/** Push messages (job 15): data messages become notifications; a new token is stored. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushMessageTest {
    private final DatabaseHelper settings = new DatabaseHelper();

    @Before
    public void signIn() throws Exception {
        ApiServer.start();
        // As the splash screen does before Main opens.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        new User("f1", "P1", "Parent", "p@mail.test", "", "", "", "", "google", true, false, 1, 90, 0, 0,
                0, 0, 0, "", "wifi", 3, "", "ABCD1234").save();
        settings.upsertMember("C1", "Kid", "token-C1", "", 0, 80, 3, 2, 0, 0, 0, "", "", 0);
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FCM hands the intent to the app's messaging service. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private static void deliverChat(String text) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "5")
                .putExtra("memberID", "C1").putExtra("title", "Kid").putExtra("message", text));
    }

    @Test
    public void chatMessageMarksTheMembersNewChatAndNotifiesUnlessThatChatIsOpen() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        deliverChat("Hello");
        assertTrue(settings.findMember("C1").isNewChatAvailable);
        Notification notification = notifications.getNotification(123456);
        assertNotNull(notification);
        assertEquals("Kid", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Bundle chat = new Bundle();
        chat.putString("memberID", "C1");
        activity.showFragment(5, chat);
        idle();
        assertFalse(settings.findMember("C1").isNewChatAvailable);
        assertNull(notifications.getNotification(123456));

        deliverChat("Still there?");
        assertFalse(settings.findMember("C1").isNewChatAvailable);
        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsKeptAndStoredUnderTheUser() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-P1-new"));
        assertEquals("token-P1-new", FamilyLocatorApplication.pushToken);
        Object[] stored = {null};
        FirebaseDatabase.getInstance().getReference("users/P1/pt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals("token-P1-new", stored[0]);
    }
}
