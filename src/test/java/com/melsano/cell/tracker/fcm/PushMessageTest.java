/*
 * Runs the app's messaging service directly on Robolectric-built intents, after the rule-started
 * app has signed in a parent and joined a child. A type "5" message for that child is checked two
 * ways: the member's stored new-chat flag and the notification under id 123456. Both are checked
 * again once the chat screen for that child is open. A new-token intent is checked against the
 * app's static token and against the value stored under the user's record.
 */
package com.melsano.cell.tracker.fcm;

import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.waitFor;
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

import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: data messages become notifications; a new token is stored. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushMessageTest {

    @Rule
    public final AppStart app = new AppStart();

    private final DatabaseHelper settings = new DatabaseHelper();
    private MainActivity activity;
    private String kid;

    @Before
    public void signInParentWithChild() {
        activity = signInParent();
        kid = joinChild("Kid");
        // The member may not be stored yet when joinChild returns, so poll until findMember sees
        // it; the chat test reads and asserts on that row's flag.
        waitFor(() -> settings.findMember(kid) != null);
    }

    /** FCM hands the intent to the app's messaging service. */
    private static void deliver(Intent intent) {
        // startCommand(0, 1) passes the intent to onStartCommand with flags 0 and start id 1; with
        // the looper paused, idle is what lets work the service posted run before the assertions.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private void deliverChat(String text) {
        // The extras mimic a data message: "type" 5 selects the chat case, "memberID" ties it to
        // the joined child, and "title" and "message" are expected back as the notification's
        // title and text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "5")
                .putExtra("memberID", kid).putExtra("title", "Kid").putExtra("message", text));
    }

    @Test
    public void chatMessageMarksTheMembersNewChatAndNotifiesUnlessThatChatIsOpen() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        deliverChat("Hello");
        assertTrue(settings.findMember(kid).isNewChatAvailable);
        Notification notification = notifications.getNotification(123456);
        assertNotNull(notification);
        assertEquals("Kid", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Bundle chat = new Bundle();
        chat.putString("memberID", kid);
        // Screen 5 opened with this member's id is expected to clear the flag and cancel the
        // notification posted above.
        activity.showFragment(5, chat);
        idle();
        assertFalse(settings.findMember(kid).isNewChatAvailable);
        assertNull(notifications.getNotification(123456));

        // With that chat on screen, a further message must neither set the flag nor post anything,
        // so the manager holds no notification at all.
        deliverChat("Still there?");
        assertFalse(settings.findMember(kid).isNewChatAvailable);
        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsKeptAndStoredUnderTheUser() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-P1-new"));
        assertEquals("token-P1-new", FamilyLocatorApplication.pushToken);
        // The same token must also reach the stored data under users/<appUID>/pt, as read back
        // through read().
        assertEquals("token-P1-new", read("users/" + settings.findUser().appUID + "/pt"));
    }
}
