/*
 * Robolectric tests of the chat screen opened in MainActivity for a joined child: sending text,
 * receiving a reply through Firebase Realtime Database, and the emoji picker popup. Before each
 * test a parent signs in and a child joins, and the test waits until the child is in the local
 * member table. The activity and both ids are kept in fields for the tests. A message is checked
 * in three places: local Chat rows through DatabaseHelper, server paths through read, and the
 * RecyclerView rows.
 */
package com.melsano.cell.tracker.chat;

import static com.melsano.cell.tracker.AppStart.idle;
import static com.melsano.cell.tracker.AppStart.joinChild;
import static com.melsano.cell.tracker.AppStart.read;
import static com.melsano.cell.tracker.AppStart.signInParent;
import static com.melsano.cell.tracker.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.melsano.cell.tracker.AppStart;
import com.melsano.cell.tracker.R;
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

import java.util.List;
import java.util.Map;

import dbmodel.Chat;

/** Chat with a member: sending, receiving, the emoji picker. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {

    @Rule
    public final AppStart app = new AppStart();

    /**
     * Despite its name, this DatabaseHelper answers all local lookups here: user, member and
     * chats.
     */
    private final DatabaseHelper settings = new DatabaseHelper();
    private MainActivity activity;
    private String parent, kid;

    @Before
    public void signInParentWithChild() {
        activity = signInParent();
        parent = settings.findUser().appUID;
        kid = joinChild("Kid");
        // The chat is opened only after the member is stored, so openChat has a member to show.
        waitFor(() -> settings.findMember(kid) != null);
    }

    /** The member's chat, as the map's member sheet opens it. */
    private void openChat() {
        Bundle bundle = new Bundle();
        bundle.putString("memberID", kid);
        bundle.putString("memberName", "Kid");
        bundle.putString("memberProfile", "");
        bundle.putLong("memberProfileChanged", 0);
        // Screen 5 is the chat; an empty profile and a change time of 0 fill the extras the member
        // sheet would pass.
        activity.showFragment(5, bundle);
        idle();
    }

    @Test
    public void messageSentReachesTheMembersInboxAndTheReplyOpensFromItsNotification() {
        openChat();
        ((EditText) activity.findViewById(R.id.ediTextEmoji)).setText("  Hello kid  ");
        activity.findViewById(R.id.imageViewSend).performClick();
        idle();

        // The field empties after a send.
        assertEquals("", ((EditText) activity.findViewById(R.id.ediTextEmoji)).getText().toString());
        List<Chat> sent = settings.findChatsByMember(kid);
        assertEquals(1, sent.size());
        assertEquals("Hello kid", sent.get(0).memberChatMessage);
        // A sent message has type "2"; the received reply below has type "1".
        assertEquals("2", sent.get(0).memberChatType);
        // A sent message lands in the recipient's inbox at chats/<kid>/<parent>, holding one entry
        // whose value is the text.
        Map<?, ?> inbox = (Map<?, ?>) read("chats/" + kid + "/" + parent);
        assertEquals(1, inbox.size());
        assertEquals("Hello kid", inbox.values().iterator().next());

        // the child answers from its device; tapping the message notification opens Main with its extras
        activity.onBackPressed();
        // The reply is written into the parent's inbox at chats/<parent>/<kid> under a fixed key,
        // as the child's device would write it.
        FirebaseDatabase.getInstance().getReference("chats").child(parent).child(kid).child("1700000000000").setValue("Hi mum");
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "5").putExtra("memberID", kid);
        // A fresh MainActivity built from the notification's intent replaces the field. Type "5"
        // and memberID are the extras the tap carries.
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();

        List<Chat> chats = settings.findChatsByMember(kid);
        assertEquals(2, chats.size());
        assertEquals("Hi mum", chats.get(1).memberChatMessage);
        assertEquals("1", chats.get(1).memberChatType);
        // Once stored locally, the reply is removed from the server inbox.
        assertNull(read("chats/" + parent + "/" + kid));
        RecyclerView list = activity.findViewById(R.id.recyclerViewChat);
        // Measuring and laying out makes the RecyclerView create row views; without this
        // getChildCount is 0 and the loop finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        boolean shown = false;
        // Any laid-out row whose receive text view shows the reply counts.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown |= "Hi mum".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_chat_receive)).getText());
        }
        assertTrue(shown);
    }

    @Test
    public void emojiChosenInThePickerLandsInTheField() {
        openChat();
        EditText field = activity.findViewById(R.id.ediTextEmoji);
        field.setText("Hi ");
        // The cursor sits after "Hi ", so the chosen emoji is inserted there.
        field.setSelection(3);
        ImageView button = activity.findViewById(R.id.imageViewEmoji);

        button.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the popup shows, the button's icon switches to the keyboard icon; it returns to
        // the emoji icon when the popup closes.
        assertEquals(R.drawable.ic_keyboard_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        GridView grid = (GridView) popup.getContentView();
        // Picking the grid's first item inserts its emoji at the cursor.
        grid.performItemClick(null, 0, 0);
        assertEquals("Hi \u2764", field.getText().toString());

        // A second click on the same button closes the popup.
        button.performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_emoji_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
