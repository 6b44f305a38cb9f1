/*
 * Handles push messages and token refreshes for a logged-in user. onNewToken keeps the new token
 * in the application and writes it to the database under users/<appUID>/pt. onMessageReceived
 * reads the data fields and passes them to showNotification, which decides by type whether to post
 * and under which ID. It then calls buildNotification, which appends a time or an address and
 * points the tap at MainActivity with the type and member ID. An exception that escapes parsing or
 * building ends in the catch of onMessageReceived, so that message posts nothing.
 */
package com.melsano.cell.tracker.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Member;
import dbmodel.Settings;
import dbmodel.User;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Created anew in each callback; buildNotification and showNotification rely on the instance
     * set by onMessageReceived.
     */
    private TrackerUtils utils;

    @Override
    public void onNewToken(@NonNull String token) {
        // An empty token is ignored. A token reaches the database only while a user is logged in;
        // otherwise it is kept only in pushToken.
        if (!token.isEmpty()) {
            FamilyLocatorApplication.pushToken = token;
            // Stores the token under the user's entry in the database.
            utils = new TrackerUtils(this);
            if (utils.settings.isUserLoggedIn()) {
                User user = utils.settings.findUser();
                utils.database
                        .getReference("users")
                        .child(user.appUID)
                        .child("pt")
                        .setValue(token);
            }
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            utils = new TrackerUtils(this);
            // Messages for a logged-out user are dropped. Missing keys give null values, and a
            // null type fails in showNotification and lands in the catch below.
            if (utils.settings.isUserLoggedIn()) {
                Map<String, String> data = remoteMessage.getData();
                String message = data.get("message");
                String title = data.get("title");
                String time = data.get("time");
                String type = data.get("type");
                String latitude = data.get("latitude");
                String longitude = data.get("longitude");
                String memberId = data.get("memberID");
                showNotification(message, title, time, type, latitude, longitude, memberId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildNotification(String message, String title, String time, String type, String latitude, String longitude, String memberId) {
        // Type 1 appends the converted time and type 3 appends an address for the coordinates,
        // where a non-numeric latitude or longitude throws from parseDouble. Other types keep the
        // message as sent.
        if (type.equalsIgnoreCase("1")) {
            message += utils.convertUtcToLocal(time);
        } else if (type.equalsIgnoreCase("3")) {
            message += utils.getAddressFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("type", type);
        resultIntent.putExtra("memberID", memberId);

        PendingIntent pendingIntentMain;
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message's type and member ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentMain = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntentMain = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The large icon is the splash logo scaled to 128 by 128 pixels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel01")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntentMain)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(4)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo),
                                128, 128,false
                        )
                )
                .setTicker(message)
                .setWhen(System.currentTimeMillis());

        // On O and later the channel ID must match the channel created in showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel01");
        }

        return builder.build();
    }

    private void showNotification(String message, String title, String time, String type, String latitude, String longitude, String memberId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later a notification must belong to a channel, so channel01 is registered
        // before each post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel("channel01", name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(mChannel);
        }

        // Types 5 and 7 share this fixed ID, so each replaces whatever earlier notification holds
        // it. Other types use the current time in seconds, reduced modulo Integer.MAX_VALUE so the
        // int cast stays non-negative, and so they stack; two such messages in the same second
        // still replace each other.
        long id = 123456L;
        boolean shouldShowNotification = true;
        // Type 5 is hidden only while MainActivity is alive and its currentFragmentId is 5. If the
        // activity is alive but on another screen, the member is flagged with isNewChatAvailable
        // and saved. With no live activity, the notification shows and no flag is set.
        if (type.equalsIgnoreCase("5")) {
            try {
                if (MainActivity.currentActivity != null && !MainActivity.currentActivity.isDestroyed()) {
                    if (((MainActivity) MainActivity.currentActivity).currentFragmentId == 5)
                        shouldShowNotification = false;
                    else {
                        Member member = utils.settings.findMember(memberId);
                        if (member != null) {
                            try {
                                member.isNewChatAvailable = true;
                                member.save();
                            } catch (Exception ignored) { }
                        }
                    }
                }
            } catch (Exception ignored) { }
        } else if (type.equalsIgnoreCase("7")) {
            Settings settings = utils.settings.getSettings();
            // Missing settings leave notifications on; type 7 is hidden only when they are
            // explicitly disabled.
            if (settings != null && !settings.isNotificationEnabled) {
                shouldShowNotification = false;
            }
        } else id = System.currentTimeMillis() / 1000 % Integer.MAX_VALUE;
        if (shouldShowNotification) {
            if (manager != null) {
                manager.notify((int) id, buildNotification(message, title, time, type, latitude, longitude, memberId));
            }
        }
    }
}
