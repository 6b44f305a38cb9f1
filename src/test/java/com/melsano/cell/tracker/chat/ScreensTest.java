/*
 * Opens the screens of MainActivity through showFragment, as the app does, under Robolectric with
 * a paused main looper. Before each test a parent signs in and two children join. The tests then
 * drive each screen with clicks, touches and cropper results, and check the results in three
 * places: the DatabaseHelper store, the Firebase database and the server's API. The API is reached
 * through the AppStart helpers, and serverFails and whileAnswersWait set up the failure cases and
 * answers that arrive late. open, crop, touch and notificationsOf are shared by several tests.
 * After open, the tests read views from the fragment that fills the content container.
 */
package com.melsano.cell.tracker.chat;

import static com.melsano.cell.tracker.AppStart.ask;
import static com.melsano.cell.tracker.AppStart.close;
import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.serverFails;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.snackbar;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static com.melsano.cell.tracker.AppStart.whileAnswersWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.constants.AppConstants;
import com.melsano.cell.tracker.models.Notification;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.DatabaseHelper;
import com.melsano.cell.tracker.utils.TrackerUtils;
import com.melsano.cell.tracker.utils.meter.MeterView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dbmodel.User;
import dmax.dialog.SpotsDialog;
import retrofit2.Callback;

/** Speed limit, panic alarm, profile, settings and member history screens, opened as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreensTest {

    /**
     * Gives the static AppStart helpers their setup for each test. Each helper here needs it.
     */
    @Rule
    public final AppStart app = new AppStart();

    private MainActivity activity;
    private final DatabaseHelper store = new DatabaseHelper();
    /**
     * Ids are kept from the setup so tests can read both children's notifications and database
     * nodes.
     */
    private String parent, kid, teen;

    @Before
    public void signInParentWithChildren() {
        activity = signInParent();
        parent = store.findUser().appUID;
        kid = joinChild("Kid");
        teen = joinChild("Teen");
        // Both children must be stored as members before any test runs, so screens that list or
        // notify members see both.
        waitFor(() -> store.findMember(kid) != null && store.findMember(teen) != null);
    }

    @Test
    public void speedLimitSetOnTheMeterIsStoredForTheMemberAndInTheDatabase() {
        Bundle args = new Bundle();
        args.putString("memberID", kid);
        args.putString("memberName", "Kid");
        // The memberID and memberName arguments pick which member's limit the screen edits.
        View root = open(10, args).requireView();
        MeterView meter = root.findViewById(R.id.meterView);
        View arrow = root.findViewById(R.id.imageViewMeterArrow);
        // The widths are halved as ints, so the centre may be rounded down by up to half a pixel
        // before it becomes a float.
        float cx = arrow.getWidth() / 2, cy = arrow.getHeight() / 2;
        // a drag to 45 degrees right of straight up reads 45/3 + 50 = 65
        touch(meter, MotionEvent.ACTION_DOWN, cx, cy - 100);
        touch(meter, MotionEvent.ACTION_MOVE, cx + 100, cy - 100);
        touch(meter, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(65, (int) meter.getValue());

        root.findViewById(R.id.imageViewSave).performClick();
        idle();
        // Save writes the same value, 65, to the stored member, the database node and the shown
        // text.
        assertEquals(65, store.findMember(kid).memberSpeedLimit);
        assertEquals("65", String.valueOf(read("users/" + kid + "/sl")));
        assertEquals(activity.getString(R.string.speed_limit_text, 65),
                ((TextView) root.findViewById(R.id.textViewDisplay)).getText().toString());
    }

    @Test
    public void panicAlarmSentAtOnceNotifiesEveryMemberAndACancelledOneSendsNothing() {
        // The panic screen is opened with empty arguments, so it is not tied to any one member.
        View root = open(2, new Bundle()).requireView();
        root.findViewById(R.id.buttonSendNow).performClick();
        waitFor(() -> !notificationsOf(kid).isEmpty() && !notificationsOf(teen).isEmpty());
        for (String member : new String[]{kid, teen}) {
            List<Notification> got = notificationsOf(member);
            // Each child gets exactly one notification of type "2", sent with the parent's id as
            // its member id.
            assertEquals(1, got.size());
            assertEquals("2", got.get(0).getNotificationType());
            assertEquals(parent, got.get(0).getMemberID());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearAfter).getVisibility());
        // the countdown was stopped: its end sends no second alarm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, notificationsOf(kid).size());

        // Back leaves the screen, so the next open builds a new one with a fresh countdown.
        activity.onBackPressed();
        idle();
        root = open(2, new Bundle()).requireView();
        root.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Cancelling before the countdown ends sends nothing, so the count is still 1.
        assertEquals(1, notificationsOf(kid).size());

        // an alarm the server fails to take is not left as sent: the user is told
        root = open(2, new Bundle()).requireView();
        // Set just before Send now, so only this alarm meets the failing server.
        serverFails(500);
        root.findViewById(R.id.buttonSendNow).performClick();
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(snackbar(activity)));
    }

    @Test
    public void nameLongerThanTwentyCharactersIsRefusedAndAValidOneStored() {
        View root = open(4, new Bundle()).requireView();
        root.findViewById(R.id.imageViewEdit).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.relativeEdit).getVisibility());
        EditText field = root.findViewById(R.id.editTextName);

        // Refused: the stored name stays "Parent" and the edit row stays open.
        field.setText("ABCDEFGHIJKLMNOPQRSTU"); // 21 characters
        root.findViewById(R.id.imageVieApprove).performClick();
        idle();
        assertEquals("Parent", store.findUser().userName);
        assertEquals(View.VISIBLE, root.findViewById(R.id.relativeEdit).getVisibility());

        field.setText("  Mum of the house  "); // trimmed to 16
        root.findViewById(R.id.imageVieApprove).performClick();
        idle();
        assertEquals("Mum of the house", store.findUser().userName);
        // The trimmed name is written under the parent's database node and replaces the shown
        // name. The edit row then gives way to the name row.
        assertEquals("Mum of the house", read("users/" + parent + "/un"));
        assertEquals("Mum of the house", ((TextView) root.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.relativeName).getVisibility());
    }

    @Test
    public void croppedPhotoIsUploadedAndBecomesTheProfileUrl() throws Exception {
        // Granted first, so tapping the camera opens the cropper and no permission prompt appears.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View root = open(4, new Bundle()).requireView();
        // The eight bytes only need to be recognised later, when the test compares them with what
        // the profile URL serves.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        crop(root, photo);

        String before = store.findUser().userProfile;
        waitFor(() -> !before.equals(store.findUser().userProfile));
        User user = store.findUser();
        // The new URL must point into the server's profileImage path and begin with the site URL
        // from remote config.
        assertTrue(user.userProfile.contains("/family_locator/apiTest/profileImage/"));
        assertEquals(user.userProfile, read("users/" + parent + "/p"));
        // Both values are compared as text, since the database may give back a number type other
        // than the stored field's.
        assertEquals(String.valueOf(user.userProfileChanged), String.valueOf(read("users/" + parent + "/pc")));
        assertTrue(user.userProfile.startsWith(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey)));
        try (InputStream in = new URL(user.userProfile).openStream()) {
            // ISO-8859-1 maps each byte to exactly one character, so comparing the strings
            // compares the bytes.
            assertEquals(new String(photo, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }

        // the next photo's answer comes after the screen is gone: it is dropped
        whileAnswersWait(() -> {
            // The upload starts, then the activity closes while its answer is held. The test
            // passes if that late answer is handled without failing.
            crop(root, photo);
            close(activity);
        });
    }

    @Test
    public void photoThatIsNotUploadedLeavesTheProfileAndTellsTheUser() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View root = open(4, new Bundle()).requireView();
        String before = store.findUser().userProfile;
        // the cropped file can't be read
        crop(root, null);
        // progress() also checks that the latest dialog is the progress dialog, so one was shown
        // and then closed.
        assertFalse(progress().isShowing());
        assertEquals(activity.getString(R.string.something_went_wrong), snackbar(activity));
        // an empty crop: the server refuses it with its message
        crop(root, new byte[0]);
        // The server's own error text is shown as is, not the generic message.
        waitFor(() -> "userId and file are required".equals(snackbar(activity)));
        // a server that fails
        serverFails(500);
        crop(root, new byte[]{1, 2, 3});
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(snackbar(activity)));
        assertFalse(progress().isShowing());
        // None of the three failures changed the stored profile URL.
        assertEquals(before, store.findUser().userProfile);
    }

    /** The user picks a photo on the profile screen and the cropper answers with a file of these bytes (null: a file that is gone). */
    private void crop(View root, byte[] bytes) {
        root.findViewById(R.id.imageViewCamera).performClick();
        idle();
        // Taking the started intent removes it from the queue, so each call answers its own
        // cropper request.
        Intent cropper = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.canhub.cropper.CropImageActivity", cropper.getComponent().getClassName());
        File file;
        try {
            file = File.createTempFile("crop", ".jpg");
            // createTempFile makes the file, so it has to be deleted for the Uri to point at
            // nothing.
            if (bytes == null) file.delete();
            else Files.write(file.toPath(), bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Intent data = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, Uri.fromFile(file), null, new float[0], new Rect(), 0, new Rect(), 1));
        // The result goes back to the activity as RESULT_OK, the same path a real cropper answer
        // takes.
        shadowOf(activity).receiveResult(cropper, Activity.RESULT_OK, data);
    }

    private Dialog progress() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is some other dialog, so callers can rely on the
        // cast.
        assertTrue(latest instanceof SpotsDialog);
        return latest;
    }

    @Test
    public void settingsScreenDelayDrivesThePanicCountdown() {
        View root = open(3, new Bundle()).requireView();
        // notifications on and off
        assertTrue(store.getSettings().isNotificationEnabled);
        // The toggle is stored without idling, so the setting changes within the click itself.
        root.findViewById(R.id.materialNotifications).performClick();
        assertFalse(store.getSettings().isNotificationEnabled);

        root.findViewById(R.id.materialPanicDelay).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // 10 seconds
        idle();
        // The chosen delay is stored and shown in the screen's delay text.
        assertEquals(10, store.getPanicAlarmCancelTime());
        assertEquals(activity.getString(R.string.panic_alarm_delay_seconds, 10),
                ((TextView) root.findViewById(R.id.textViewPanicDelay)).getText().toString());

        root = open(2, new Bundle()).requireView();
        // The panic screen starts its countdown from the stored delay of 10.
        assertEquals("10", ((TextView) root.findViewById(R.id.textViewTime)).getText().toString());
        // After 9.5 s in total the 10-second delay has not ended, so nothing is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500 + 9000));
        assertEquals(0, notificationsOf(kid).size());
        // Another 1.1 s brings the total to 10.6 s, past the delay, so the one alarm goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> !notificationsOf(kid).isEmpty());
        assertEquals(1, notificationsOf(kid).size());
    }

    @Test
    public void historyScreenListsAMembersStoredPositions() {
        // Two positions are added for Kid directly through the API and none for Teen. Teen's
        // screen should therefore show the empty state.
        for (String[] at : new String[][]{{"52.52", "13.40"}, {"52.53", "13.41"}}) {
            HashMap<String, String> p = new HashMap<>();
            p.put("userID", kid);
            p.put("latitude", at[0]);
            p.put("longitude", at[1]);
            ask((Callback<ResponseCodeModel> cb) -> FamilyLocatorApplication.apiService.addLocation("", p, cb));
        }
        View root = open(6, history(kid, "Kid")).requireView();
        RecyclerView list = root.findViewById(R.id.recyclerViewHistory);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates its rows only during layout, so it is measured and laid out at a
        // fixed 1000 by 2000 size before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // The time must read as four-digit year, month, day, then hours, minutes and seconds.
        assertTrue(((TextView) first.findViewById(R.id.textViewHistoryTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(((TextView) first.findViewById(R.id.textViewHistoryAddress)).getText().toString().isEmpty());
        assertEquals("Kid", ((TextView) root.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.textViewEmpty).getVisibility());

        // a member with no stored positions shows the empty state; Back leaves the screen
        activity.onBackPressed();
        idle();
        Fragment other = open(6, history(teen, "Teen"));
        View empty = other.requireView().findViewById(R.id.textViewEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        other.requireView().findViewById(R.id.imageViewBack).performClick();
        idle();
        // Back must replace the shown fragment, so the content container no longer holds a
        // NotifyFragment.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NotifyFragment);
    }

    /**
     * The argument keys the history screen reads; an empty profile and a change time of 0 stand
     * for no photo.
     */
    private static Bundle history(String id, String name) {
        Bundle args = new Bundle();
        args.putString("memberID", id);
        args.putString("memberName", name);
        args.putString("memberProfile", "");
        args.putLong("memberProfileChanged", 0);
        return args;
    }

    private Fragment open(int screen, Bundle args) {
        // showFragment only queues the change; idling the paused looper commits it, and the shown
        // fragment is then read from the content container.
        activity.showFragment(screen, args);
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(shown);
        return shown;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no modifier keys, so the meter sees an
        // ordinary touch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to its pool once dispatched.
        event.recycle();
    }

    private static List<Notification> notificationsOf(String userId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("userID", userId);
        NotificationsData data = ask((Callback<NotificationsData> cb) -> FamilyLocatorApplication.apiService.getNotifications("", p, cb));
        // A reply with no list counts as zero notifications, so callers can check size and isEmpty
        // without a null check.
        return data.getNotifications() == null ? new ArrayList<>() : data.getNotifications();
    }
}
