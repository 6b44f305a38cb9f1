package com.melsano.cell.tracker.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Settings;

/**
 * The settings screen (screen 3). It holds the two stored settings no other screen sets: whether
 * pushed notifications of type 7 are shown, and how many seconds the panic alarm counts down before
 * it is sent.
 */
public class SettingsFragment extends Fragment {

    /** Countdown lengths offered for the panic alarm, in seconds. */
    private static final int[] PANIC_DELAYS = {5, 10, 15, 30, 60};

    private TrackerUtils utils;
    private SwitchCompat switchNotifications;
    private TextView textViewPanicDelay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ((MainActivity) requireActivity()).currentFragmentId = 3;
        TrackerUtils.logModule("Settings Fragment");
        utils = new TrackerUtils(getActivity());

        switchNotifications = rootView.findViewById(R.id.switchNotifications);
        textViewPanicDelay = rootView.findViewById(R.id.textViewPanicDelay);

        Settings settings = utils.settings.getSettings();
        // Without a stored row notifications are shown, as the push service treats it.
        switchNotifications.setChecked(settings == null || settings.isNotificationEnabled);
        showPanicDelay(utils.settings.getPanicAlarmCancelTime());

        rootView.findViewById(R.id.materialNotifications).setOnClickListener(v -> toggleNotifications());
        rootView.findViewById(R.id.materialPanicDelay).setOnClickListener(v -> showPanicDelayDialog());
        return rootView;
    }

    private void toggleNotifications() {
        Settings settings = utils.settings.getSettings();
        if (settings != null) {
            settings.isNotificationEnabled = !settings.isNotificationEnabled;
            settings.save();
            switchNotifications.setChecked(settings.isNotificationEnabled);
        }
    }

    private void showPanicDelayDialog() {
        String[] labels = new String[PANIC_DELAYS.length];
        int checked = -1;
        int current = utils.settings.getPanicAlarmCancelTime();
        for (int i = 0; i < PANIC_DELAYS.length; i++) {
            labels[i] = getString(R.string.panic_alarm_delay_seconds, PANIC_DELAYS[i]);
            if (PANIC_DELAYS[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_select_panic_alarm_delay)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    utils.settings.updatePanicAlarmCancelTime(PANIC_DELAYS[which]);
                    showPanicDelay(utils.settings.getPanicAlarmCancelTime());
                    dialog.dismiss();
                })
                .show();
    }

    private void showPanicDelay(int seconds) {
        textViewPanicDelay.setText(getString(R.string.panic_alarm_delay_seconds, seconds));
    }
}
