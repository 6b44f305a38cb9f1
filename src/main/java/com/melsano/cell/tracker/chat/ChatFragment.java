/*
 * Runs a one-to-one chat screen with the member whose id arrives in the fragment arguments. Stored
 * messages for that member are read from the local store into a list that the adapter shares. The
 * adapter walks that list backwards under a reverse-layout manager, so the newest message sits at
 * the bottom. Sending saves the message locally, writes it to Firebase under chats/<member
 * id>/<own id>/<timestamp> and asks the push API to notify the member. Incoming messages arrive
 * through a child listener on chats/<own id>/<member id>; each one is saved locally, removed
 * remotely and appended. loadMessages runs before the listener is attached, and onDestroyView
 * detaches it.
 */
package com.melsano.cell.tracker.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.ChatMessage;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Chat;
import dbmodel.Member;
import dbmodel.User;

import okhttp3.ResponseBody;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads the arguments memberID, memberProfile, memberProfileChanged and memberName. While the
 * screen is resumed it hides the activity's support action bar, and it shows it again in onStop.
 */
public class ChatFragment extends Fragment {


    /**
     * Stays null until loadMessages finds stored chats or the first message is sent. The send and
     * listener code both treat null as the list not being set up yet.
     */
    private ChatAdapter adapter;
    private TextView noMessageText;
    private EmojiconEditText messageInput;
    private RecyclerView chatList;
    /**
     * Shared by reference with the adapter, so adding or clearing here changes what it shows once
     * notified. New messages go to the end.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private TrackerUtils appUtils;
    /**
     * Taken from the memberID argument. When it is null, no messages are loaded and no listener is
     * attached.
     */
    private String memberId;
    private ImageView deleteButton;
    /**
     * Kept with chatQuery so onDestroyView can detach exactly this listener.
     */
    private ChildEventListener chatListener;
    private Query chatQuery;

    /**
     * Deletion always goes through the confirmation dialog first.
     */
    private void onDeleteClick(View clickView) {

        showDeleteDialog();

    }

    /**
     * Does nothing unless the network is up, a user is stored and the trimmed input has at least
     * one character. Only a missing network is reported, by snackbar.
     */
    private void onSendClick(View clickView) {
        if (this.appUtils.isNetworkAvailable()) {
            User user = this.appUtils.settings.findUser();
            if (user != null) {
                if (this.messageInput.getText().toString().trim().length() >= 1) {
                    // The first message in an empty chat has no adapter yet, so the list is set up
                    // here the same way loadMessages does it.
                    if (this.adapter == null) {
                        this.noMessageText.setVisibility(View.GONE);
                        this.adapter = new ChatAdapter(this.messages);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
                        layoutManager.setReverseLayout(true);
                        this.chatList.setLayoutManager(layoutManager);
                        this.chatList.setItemAnimator(new DefaultItemAnimator());
                        this.chatList.setAdapter(this.adapter);
                    }

                    String chatMemberId = this.memberId;
                    String message = this.messageInput.getText().toString().trim();
                    // getCurrentTime is read separately here, on the next line and for the
                    // Firebase key. The three values can therefore differ if the clock moves
                    // between calls.
                    String time = this.appUtils.formatTime(String.valueOf(this.appUtils.getCurrentTime()));
                    String date = this.appUtils.formatDate(String.valueOf(this.appUtils.getCurrentTime()));
                    // Type "2" is what the adapter draws as a sent message.
                    Chat chat = new Chat(chatMemberId, message, time, date, "2", "1");
                    chat.save();
                    this.messages.add(new ChatMessage(12L, message, date, time, "2"));
                    // Writes to the member's inbox: the receiving side's listenForChats reads
                    // chats/<its own id>/<sender id>, and its onChildAdded formats this timestamp
                    // key into the time and date. The input is read again here, so it must not be
                    // cleared before this line.
                    this.appUtils.database.getReference("chats").child(this.memberId).child(user.appUID).child(String.valueOf(this.appUtils.getCurrentTime())).setValue(this.messageInput.getText().toString().trim());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("title", user.userName);
                    params.put("message", message);
                    params.put("tokens", this.appUtils.settings.getMemberPushToken(this.memberId));
                    params.put("type", "5");
                    params.put("memberID", user.appUID);
                    // Both callbacks are empty, so a failed push leaves the local and Firebase
                    // writes in place and reports nothing.
                    FamilyLocatorApplication.apiService.sendPush(this.appUtils.hashKey, params, new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable error) {
                        }

                        @Override
                        public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        }
                    });
                    if (this.messages != null && this.messages.size() > 0) {
                        this.deleteButton.setVisibility(View.VISIBLE);
                    }

                    this.messageInput.setText("");
                    // The whole set is refreshed because the adapter's reversed index moves every
                    // position when one message is appended.
                    this.adapter.notifyDataSetChanged();
                }
            }
        } else {
            this.appUtils.showSnackbar(this.getActivity(), this.getString(R.string.no_internet));
        }

    }

    /**
     * Builds a non-cancelable dialog, so only OK (which calls onDeleteConfirmed) or Cancel closes
     * it. Any exception from show is ignored, and then no dialog appears.
     */
    private void showDeleteDialog() { androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.requireActivity());
        builder.setMessage(this.getString(R.string.message_chat_delete)).setTitle(this.getString(R.string.title_attention)).setPositiveButton(this.getString(R.string.bt_ok), (dialogInterface, i) -> ChatFragment.this.onDeleteConfirmed(dialogInterface, i)).setCancelable(false).setNegativeButton(this.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Listens on chats/<own id>/<member id>. Only onChildAdded acts; the other callbacks ignore
     * their events.
     */
    private void listenForChats() {
        // The same user's appUID keys both the removal of handled messages and the query below.
        User currentUser = this.appUtils.settings.findUser();
        this.chatListener = new ChildEventListener() {
            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Children with a null value are skipped entirely.
                if (snapshot.getValue() != null) {
                    ChatFragment fragment = ChatFragment.this;
                    String chatMemberId = fragment.memberId;
                    String messageText = snapshot.getValue().toString();
                    // The snapshot key is the sender's timestamp, so time and date reflect when
                    // the message was sent, not when it was received. Type "1" marks it as
                    // received.
                    String time = fragment.appUtils.formatTime(snapshot.getKey());
                    String date = fragment.appUtils.formatDate(snapshot.getKey());
                    Chat chat = new Chat(chatMemberId, messageText, time, date, "1", "1");
                    chat.save();
                    // The received message is stored locally, so remove it from the remote inbox
                    fragment.appUtils.database.getReference("chats").child(currentUser.appUID).child(fragment.memberId).child(snapshot.getKey()).removeValue();
                    // With no adapter yet, loadMessages rebuilds the list from the store, which
                    // already holds the chat saved above, and creates the adapter.
                    if (ChatFragment.this.adapter == null) {
                        ChatFragment.this.loadMessages();
                    } else {
                        // The new id continues from the last message in the list: a last id of 41
                        // gives 42, and an empty list gives -1 + 1 = 0.
                        long lastId = -1L;
                        if (ChatFragment.this.messages.size() > 0) {
                            ChatFragment.this.deleteButton.setVisibility(View.VISIBLE);
                            lastId = ChatFragment.this.messages.get(ChatFragment.this.messages.size() - 1).getMsg_id();
                        } else {
                            ChatFragment.this.deleteButton.setVisibility(View.GONE);
                        }

                        long nextId = lastId + 1L;
                        ChatFragment.this.messages.add(new ChatMessage(nextId, messageText, date, time, "1"));
                        ChatFragment.this.adapter.notifyDataSetChanged();
                    }

                    // Runs after either branch. If loadMessages found nothing, the views stay as
                    // it left them.
                    if (ChatFragment.this.messages.size() > 0) {
                        ChatFragment.this.deleteButton.setVisibility(View.VISIBLE);
                        ChatFragment.this.noMessageText.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }
        };
        this.chatQuery = this.appUtils.database.getReference("chats").child(currentUser.appUID).child(this.memberId);
        // keepSynced keeps Firebase's local cache of this path refreshed. When the listener
        // attaches, onChildAdded also fires for every child already present, so messages sent
        // while the screen was closed are processed then.
        this.chatQuery.keepSynced(true);
        this.chatQuery.addChildEventListener(this.chatListener);
    }

    /**
     * Turns a dash-separated time into hours:minutes plus the part from index 9 on. For example,
     * "10-25-30 PM" becomes "10:25:30 PM" and then "10:25 PM". Input shorter than 9 characters
     * throws.
     */
    private String formatTime(@NonNull String rawTime) {
        String time = rawTime.replace("-", ":");
        return time.substring(0, 5) + " " + time.substring(9);
    }

    /**
     * Builds a day-header label from a date parsed by parseDate, which is midnight of that day.
     * Past dates give today, yesterday, an English weekday name for 2 to 6 days back, or
     * dd/MM/yyyy for older dates. Dates ahead give tomorrow or dd/MM/yyyy, depending on the branch
     * conditions below.
     */
    private String formatDateLabel(Date date) {
        String dateFormat = "dd/MM/yyyy";
        String apiDateFormat = "dd-MM-yyyy";
        String returnDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        SimpleDateFormat apiDateFormatX = new SimpleDateFormat(apiDateFormat, Locale.ENGLISH);
        Date date_today = new Date();
        long diff = date_today.getTime() - date.getTime();
        // Both parts keep the sign of diff, so they are negative for a date in the future; the
        // tomorrow test below relies on that.
        long l_minutes = (diff / (60 * 1000)) % 60;
        long l_hours = diff / (60 * 60 * 1000);

        // This counts whole days elapsed. Integer division truncates toward
        // zero, so a date up to 24 hours ahead also gives 0.
        int days = (int) ((date_today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
        // Example: a header date of midnight two days ago, read at 15:00, gives a diff of 63
        // hours, so days is 2 and the weekday name is used.
        if (days >= 1) {
            if (days == 1) {
                returnDate = getString(R.string.yesterday);
            } else if (days <= 6) {
                // The format and parse round trip keeps the same calendar day. A parse failure
                // leaves the label empty.
                String dateRes = apiDateFormatX.format(date);
                try {
                    Date parsedDate = new SimpleDateFormat(apiDateFormat, Locale.ENGLISH).parse(dateRes);
                    returnDate = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(parsedDate);
                } catch (ParseException e) {
                }

            } else {
                returnDate = simpleDateFormat.format(date);
            }
        } else {
            // A date within the next 24 hours gives days 0 with negative hours or minutes. For
            // example, midnight tomorrow read at 20:00 gives -4 hours, so it is labeled tomorrow.
            if ((days == -1 && (l_hours >= 0 || l_minutes >= 0)) || (days == 0 && l_hours < 0) || (days == 0 && l_minutes < 0)) {
                returnDate = getString(R.string.tomorrow);
            } else if (days < 0) {
                returnDate = simpleDateFormat.format(date);
            } else {
                // Reached for days 0 with non-negative hours and minutes, such as today's own
                // midnight.
                returnDate = getString(R.string.today);
            }
        }
        return returnDate;
    }

    /**
     * Parses a dd/MM/yyyy string to midnight of that day in the default time zone and prints the
     * result to standard output. Unparsable input returns null.
     */
    private Date parseDate(@NonNull String date) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Date parsedDate;
        try {
            parsedDate = formatter.parse(date);
            System.out.println(parsedDate);
        } catch (ParseException e) {
            parsedDate = null;
        }
        return parsedDate;
    }

    /**
     * Replaces the list with the member's stored chats, keeping each stored id so the listener can
     * continue numbering from the last one. With no stored chats it only shows the empty text and
     * hides delete, leaving any list and adapter as they were.
     */
    private void loadMessages() {
        List<Chat> chats = this.appUtils.settings.findChatsByMember(this.memberId);
        if (chats != null && chats.size() > 0) {
            this.noMessageText.setVisibility(View.GONE);
            // Clearing first stops a reload from duplicating messages already shown.
            if (this.messages != null && this.messages.size() > 0) {
                this.messages.clear();
            }

            for(int i =0;i<chats.size();i++){
                this.messages.add(new ChatMessage((chats.get(i)).getId(), (chats.get(i)).memberChatMessage, (chats.get(i)).memberChatDate, (chats.get(i)).memberChatTime, (chats.get(i)).memberChatType));
            }


            if (this.messages != null && this.messages.size() > 0) {
                this.noMessageText.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.VISIBLE);
            }

            // A new adapter and layout manager are made on every call, replacing earlier ones;
            // they share the same list.
            this.adapter = new ChatAdapter(this.messages);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
            // Reverse layout puts position 0 at the bottom, and the adapter maps position 0 to the
            // last list item, so the newest message appears at the bottom.
            layoutManager.setReverseLayout(true);
            this.chatList.setLayoutManager(layoutManager);
            this.chatList.setItemAnimator(new DefaultItemAnimator());
            this.chatList.setAdapter(this.adapter);
            if (this.messages != null && this.messages.size() > 0) {
                this.deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.deleteButton.setVisibility(View.GONE);
            this.noMessageText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A failure in deleteChatsByMember is swallowed, and the snackbar still reports the chat as deleted.
     * The in-memory list is cleared only when an adapter exists.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) { dialog.dismiss();

        try {
            this.appUtils.settings.deleteChatsByMember(this.memberId);
        } catch (Exception e) {
        }

        if (this.adapter != null) {
            // If the list was already empty, the views are left as they are and only the adapter
            // is notified.
            if (this.messages != null && this.messages.size() > 0) {
                this.messages.clear();
                this.deleteButton.setVisibility(View.GONE);
                this.noMessageText.setVisibility(View.VISIBLE);
            }

            this.adapter.notifyDataSetChanged();
        }

        this.appUtils.showSnackbar(this.getActivity(), this.getString(R.string.snackbar_message_chat_is_deleted));

    }

    /**
     * Any exception, such as a detached fragment with no activity, is ignored.
     */
    private void onBackClick(View view) {

        try {
            this.getActivity().onBackPressed();
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager, not the inflater, attach the view.
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        ((MainActivity)this.requireActivity()).currentFragmentId = 5;
        TrackerUtils.logModule(this.getString(R.string.chat_fragment));
        this.appUtils = new TrackerUtils(this.getActivity());
        this.noMessageText = rootView.findViewById(R.id.textViewNoMessage);
        this.chatList = rootView.findViewById(R.id.recyclerViewChat);
        ImageView emojiButton = rootView.findViewById(R.id.imageViewEmoji);
        ImageView sendButton = rootView.findViewById(R.id.imageViewSend);
        this.messageInput = rootView.findViewById(R.id.ediTextEmoji);
        // Cancels a notification by a fixed id when the chat opens.
        TrackerUtils.cancelNotification(this.getActivity(), 123456);
        ImageView backButton = rootView.findViewById(R.id.imageViewBack);
        ImageView userImage = rootView.findViewById(R.id.imageViewUser);
        this.deleteButton = rootView.findViewById(R.id.imageViewDelete);
        TextView userNameText = rootView.findViewById(R.id.textViewUserName);
        // Without arguments, memberId stays null and the method returns before loading or
        // listening.
        if (this.getArguments() != null) {
            this.memberId = this.getArguments().getString("memberID");
            if (this.getArguments().getString("memberID") == null) {
                // Posted: going back at once would run inside the transaction showing this screen.
                rootView.post(() -> this.getActivity().onBackPressed());
            }

            // Opening the chat clears the member's new-chat flag. A failure to save it is ignored.
            Member member = this.appUtils.settings.findMember(this.memberId);
            if (member != null) {
                member.isNewChatAvailable = false;

                try {
                    member.save();
                } catch (Exception e) {
                }
            }

            try {
                // The memberProfileChanged value is the cache signature, so a new value makes
                // Glide load the picture again even from the same source; getLong gives 0 when it
                // is missing. Any exception here leaves the picture and name unset.
                com.bumptech.glide.Glide.with(this.getActivity()).load(this.getArguments().getString("memberProfile")).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.user_primary).signature(new com.bumptech.glide.signature.ObjectKey(this.getArguments().getLong("memberProfileChanged")))).into(userImage);
                userNameText.setText(this.getArguments().getString("memberName"));
            } catch (Exception e) {
            }
        }

        backButton.setOnClickListener((view) -> {
            this.onBackClick(view);
        });
        this.deleteButton.setOnClickListener((view) -> {
            this.onDeleteClick(view);
        });
        // Binds the emoji popup to the input and the root view. The two drawables set below are
        // the keyboard and emoji icons the button uses.
        EmojIconActions emojiActions = new EmojIconActions(this.getActivity(), rootView, this.messageInput, emojiButton);
        emojiActions.ShowEmojIcon();
        emojiActions.setIconsIds(R.drawable.ic_keyboard_black_24dp, R.drawable.ic_emoji_black_24dp);
        // Keyboard open and close need no action here.
        emojiActions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });
        sendButton.setOnClickListener((view) -> {
            this.onSendClick(view);
        });
        // Stored messages are loaded before the listener starts, so incoming events usually find
        // an adapter already set.
        // Without a member there is no chat to load or listen to.
        if (this.memberId == null) {
            return rootView;
        }
        this.loadMessages();
        this.listenForChats();
        return rootView;
    }

    /**
     * Detaches the listener when the view goes, so incoming messages stop touching this view's
     * widgets. Fields are nulled and exceptions are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (this.chatQuery != null) {
                this.chatQuery.removeEventListener(this.chatListener);
                this.chatQuery = null;
                this.chatListener = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hidden here and shown again in onStop, so the chat appears without the action bar only while
     * it is on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)this.requireActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)this.requireActivity()).getSupportActionBar().show();
    }


    /**
     * Holds the fragment's own list rather than a copy, and reads it from the end.
     */
    public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

        private List<ChatMessage> messages;

        ChatAdapter(List<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {

            // Example: with 10 messages, position 0 reads index 9 (the newest) and position 9
            // reads index 0.
            int index = messages.size() - position - 1;
            ChatMessage message = this.messages.get(index);
            // The bind code only turns parts visible (and time rows gone) and never resets the
            // others, so a reused holder would keep parts from an earlier message. Not recycling
            // avoids that.
            holder.setIsRecyclable(false);

            // Show message date
            if (index == 0 || message.getMsg_date().compareToIgnoreCase(this.messages.get(index - 1).getMsg_date()) != 0) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(ChatFragment.this.formatDateLabel(ChatFragment.this.parseDate(message.getMsg_date())));
            } else {
                Log.d("", "");
            }

            // Received message
            if (message.getMsg_type().contains("1")) {
                holder.receiveLayout.setVisibility(View.VISIBLE);
                holder.receiveText.setText(message.getMsg_msg());
                if (message.getMsg_time().trim().length() < 1) {
                    // No time to show
                } else {
                    holder.receiveTimeText.setVisibility(View.VISIBLE);
                    holder.receiveTimeText.setText(ChatFragment.this.formatTime(message.getMsg_time()));

                    // Hide time when the next message of the same type has the same time
                    if (messages.size() > index + 1 && message.getMsg_type().compareToIgnoreCase(messages.get(index + 1).getMsg_type()) == 0) {
                        String actualTime = message.getMsg_time().substring(0, 5);
                        String nextTime = messages.get(index + 1).getMsg_time().substring(0, 5);
                        if (actualTime.compareToIgnoreCase(nextTime) == 0) {
                            holder.receiveTimeText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Sent message
            else if (message.getMsg_type().contains("2")) {
                holder.sendLayout.setVisibility(View.VISIBLE);
                holder.sendText.setText(message.getMsg_msg());
                if (message.getMsg_time().trim().length() < 1) {
                    // No time to show
                } else {
                    holder.sendTimeText.setVisibility(View.VISIBLE);
                    holder.sendTimeText.setText(ChatFragment.this.formatTime(message.getMsg_time()));

                    // Hide time when the next message of the same type has the same time
                    if (messages.size() > index + 1 && message.getMsg_type().compareToIgnoreCase(messages.get(index + 1).getMsg_type()) == 0) {
                        String actualTime = message.getMsg_time().substring(0, 5);
                        String nextTime = messages.get(index + 1).getMsg_time().substring(0, 5);
                        if (actualTime.compareToIgnoreCase(nextTime) == 0) {
                            holder.sendTimeText.setVisibility(View.GONE);
                        }
                    }

                }
            }

            // Other message, shown in the date row
            else if (message.getMsg_type().contains("3")) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(message.getMsg_msg());
            }
        }

        /**
         * Every type uses the one item_chat layout; onBindViewHolder decides which parts show.
         */
        @Override
        @NonNull
        public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
            return new ChatViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.messages.size();
        }

        /**
         * Finds the send, receive and date rows once per holder; each row's visibility is set in
         * onBindViewHolder.
         */
        class ChatViewHolder extends RecyclerView.ViewHolder {

            TextView sendText;
            TextView receiveText;
            TextView dateText;
            TextView sendTimeText;
            TextView receiveTimeText;

            LinearLayout sendLayout;
            LinearLayout receiveLayout;
            LinearLayout dateLayout;


            ChatViewHolder(View view) {
                super(view);
                this.sendText = view.findViewById(R.id.tv_chat_send);
                this.receiveText = view.findViewById(R.id.tv_chat_receive);
                this.dateText = view.findViewById(R.id.tv_chat_date);
                this.sendTimeText = view.findViewById(R.id.tv_chat_send_time);
                this.receiveTimeText = view.findViewById(R.id.tv_chat_receive_time);
                this.sendLayout = view.findViewById(R.id.chat_send);
                this.receiveLayout = view.findViewById(R.id.chat_receive);
                this.dateLayout = view.findViewById(R.id.chat_date);
            }
        }
    }
}
