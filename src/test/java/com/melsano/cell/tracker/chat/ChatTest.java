package com.melsano.cell.tracker.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.Map;

import dbmodel.Chat;
import dbmodel.User;

/** Chat with a member (job 7): sending, receiving, the emoji picker. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {
    private final DatabaseHelper settings = new DatabaseHelper();

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        // As the splash screen does before Main opens.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This device's signed-in user, with the other one as its only member. */
    private void signIn(String appUid, int userType, String parentId, String memberId, String memberName) {
        User user = settings.findUser() != null ? settings.findUser() : new User();
        user.appUID = appUid;
        user.userName = appUid.equals("P1") ? "Parent" : "Kid";
        user.userType = userType;
        user.userParentId = parentId;
        user.isLoggedIn = true;
        user.save();
        settings.upsertMember(memberId, memberName, "token-" + memberId, "", 0, 80, 3, 3 - userType, 0, 0, 0, "", "", 0);
    }

    /** Main, then the member's chat as the map's member sheet opens it. */
    private MainActivity openChat(ActivityController<MainActivity> controller, String memberId, String memberName) {
        MainActivity activity = controller.setup().get();
        idle();
        Bundle bundle = new Bundle();
        bundle.putString("memberID", memberId);
        bundle.putString("memberName", memberName);
        bundle.putString("memberProfile", "");
        bundle.putLong("memberProfileChanged", 0);
        activity.showFragment(5, bundle);
        idle();
        return activity;
    }

    private static Object remote(String path) {
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void messageSentByParentArrivesAtChildAndLeavesTheInbox() {
        signIn("P1", 1, "", "C1", "Kid");
        ActivityController<MainActivity> parent = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = openChat(parent, "C1", "Kid");
        ((EditText) activity.findViewById(R.id.ediTextEmoji)).setText("  Hello kid  ");
        activity.findViewById(R.id.imageViewSend).performClick();
        idle();

        assertEquals("", ((EditText) activity.findViewById(R.id.ediTextEmoji)).getText().toString());
        List<Chat> sent = settings.findChatsByMember("C1");
        assertEquals(1, sent.size());
        assertEquals("Hello kid", sent.get(0).memberChatMessage);
        assertEquals("2", sent.get(0).memberChatType);
        Map<?, ?> inbox = (Map<?, ?>) remote("chats/C1/P1");
        assertEquals(1, inbox.size());
        assertEquals("Hello kid", inbox.values().iterator().next());
        parent.pause().stop().destroy();

        // The child's device: tapping the message notification opens Main with its extras.
        signIn("C1", 2, "P1", "P1", "Parent");
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "5").putExtra("memberID", "P1");
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();

        List<Chat> received = settings.findChatsByMember("P1");
        assertEquals(1, received.size());
        assertEquals("Hello kid", received.get(0).memberChatMessage);
        assertEquals("1", received.get(0).memberChatType);
        assertNull(remote("chats/C1/P1"));
        RecyclerView list = activity.findViewById(R.id.recyclerViewChat);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hello kid", ((TextView) list.getChildAt(0).findViewById(R.id.tv_chat_receive)).getText().toString());
    }

    @Test
    public void emojiChosenInThePickerLandsInTheField() {
        signIn("P1", 1, "", "C1", "Kid");
        MainActivity activity = openChat(Robolectric.buildActivity(MainActivity.class), "C1", "Kid");
        EditText field = activity.findViewById(R.id.ediTextEmoji);
        field.setText("Hi ");
        field.setSelection(3);
        ImageView button = activity.findViewById(R.id.imageViewEmoji);

        button.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.ic_keyboard_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        GridView grid = (GridView) popup.getContentView();
        grid.performItemClick(null, 0, 0);
        assertEquals("Hi \u2764", field.getText().toString());

        button.performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_emoji_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
