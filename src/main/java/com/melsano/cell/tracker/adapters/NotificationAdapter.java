/*
 * Renders notification rows. Each row shows the creation time converted from UTC to local time,
 * plus an icon, message and title chosen by the numeric notification type. Messages are built from
 * string resources with the member's name, looked up by member ID, and, for some types, a place
 * name or an address resolved from coordinates. Errors during binding are swallowed, leaving the
 * row partly filled.
 */
package com.melsano.cell.tracker.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.models.Notification;
import com.melsano.cell.tracker.utils.TrackerUtils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * The list is held by reference; getItemCount reads its current size.
     */
    private List<Notification> notifications;
    private Activity activity;
    private TrackerUtils appManager;

    public NotificationAdapter(Activity activity, List<Notification> notifications) {
        this.notifications = notifications;
        this.activity = activity;
        appManager = new TrackerUtils(activity);

    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        // Any exception abandons the bind partway, for example a non-numeric type or an
        // unparseable panic coordinate. The time may already be updated while the other views keep
        // the holder's earlier content.
        try {
            Notification notification = notifications.get(position);
            // A null entry leaves the holder exactly as it was last bound.
            if (notification != null) {
                // Set before the type is parsed, so the time shows even when a later step throws.
                holder.timeText.setText(appManager.convertUtcToLocal(notification.getCreatedDate()));
                // Only types 1 to 7 set icon, message and title. Any other type clears those views
                // of the holder's previous binding.
                if (Integer.parseInt(notification.getNotificationType()) == 1) {
                    holder.iconView.setImageResource(R.drawable.ic_person_add);
                    holder.messageText.setText(activity.getString(R.string.message_login_notification, appManager.settings.getMemberName(notification.getMemberID())));
                    holder.typeText.setText(R.string.new_member_login);
                } else if (Integer.parseInt(notification.getNotificationType()) == 2) {
                    holder.iconView.setImageResource(R.drawable.ic_panic);
                    // Panic messages add an address resolved from the parsed latitude and
                    // longitude.
                    holder.messageText.setText(activity.getString(R.string.message_panic_notification,
                            appManager.settings.getMemberName(notification.getMemberID()), appManager.getAddressFromLocation(Double.parseDouble(notification.getLatitude()), Double.parseDouble(notification.getLongitude()))));
                    holder.typeText.setText(R.string.panic_alarm_sent);
                } else if (Integer.parseInt(notification.getNotificationType()) == 3) {
                    // A null place name becomes an empty string, so the formatted message never
                    // shows "null" for it.
                    String placeName = "";
                    if (notification.getPlaceName() != null) {
                        placeName = notification.getPlaceName();
                    }
                    holder.iconView.setImageResource(R.drawable.ic_geo_in);
                    holder.messageText.setText(activity.getString(R.string.message_geo_in_notification,
                            appManager.settings.getMemberName(notification.getMemberID()), placeName));
                    // Types 3 and 4 share this title; only the icon and message tell entry from
                    // exit.
                    holder.typeText.setText(R.string.geo_fencing);
                } else if (Integer.parseInt(notification.getNotificationType()) == 4) {
                    String placeName = "";
                    if (notification.getPlaceName() != null) {
                        placeName = notification.getPlaceName();
                    }
                    holder.iconView.setImageResource(R.drawable.ic_geo_out);
                    holder.messageText.setText(activity.getString(R.string.message_geo_out_notification,
                            appManager.settings.getMemberName(notification.getMemberID()), placeName));
                    holder.typeText.setText(R.string.geo_fencing);
                } else if (Integer.parseInt(notification.getNotificationType()) == 5) {
                    holder.iconView.setImageResource(R.drawable.ic_logout);
                    holder.messageText.setText(activity.getString(R.string.message_logout_notification, appManager.settings.getMemberName(notification.getMemberID())));
                    holder.typeText.setText(R.string.member_logged_out);
                } else if (Integer.parseInt(notification.getNotificationType()) == 6) {
                    holder.iconView.setImageResource(R.drawable.ic_speed_primary);
                    holder.messageText.setText(activity.getString(R.string.message_speed_limit_crossed, appManager.settings.getMemberName(notification.getMemberID())));
                    holder.typeText.setText(R.string.title_speed_limit_crossed);
                } else if (Integer.parseInt(notification.getNotificationType()) == 7) {
                    holder.iconView.setImageResource(R.drawable.ic_delete);
                    holder.messageText.setText(activity.getString(R.string.message_leave_request, appManager.settings.getMemberName(notification.getMemberID())));
                    holder.typeText.setText(R.string.title_leave_request);
                } else {
                    holder.iconView.setImageDrawable(null);
                    holder.messageText.setText("");
                    holder.typeText.setText("");
                }
            }
        } catch (Exception ignore) {

        }

    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout regardless of notification type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Caches the row's views so binding avoids repeated findViewById lookups.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView messageText;
        TextView typeText;
        ImageView iconView;

        NotificationViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.textViewTime);
            messageText = itemView.findViewById(R.id.textViewNotification);
            typeText = itemView.findViewById(R.id.textViewNotificationType);
            iconView = itemView.findViewById(R.id.imageViewNotification);
        }
    }
}
