/*
 * Runs a screen that gathers the settings for one geo-fence on a member and sends them to the
 * server. onCreateView fills the fields radius, notifyIndex, monitoringDays, monitoringStart,
 * monitoringEnd and memberId from the fragment arguments. It then wires click and focus listeners
 * to dialogs, and each dialog callback updates both a field and its on-screen label. On save,
 * onSaveClicked checks the network and the required values in order, then addGeoFence builds a
 * request from the fields plus several argument strings. A successful response sets
 * GeoFenceFragment.geoFenceSaved and goes back. onResume hides the action bar and onStop shows it
 * again.
 */
package com.melsano.cell.tracker.chat;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.MaterialRippleLayout;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class AddGeoFenceFragment extends Fragment {

    /**
     * Starts at 150, the same value as choice 0 in onRadiusSelected, but is replaced by the
     * "radius" argument whenever arguments exist; Bundle.getInt gives 0 for a missing key.
     */
    private int radius = 150;
    /**
     * Index into the notify_options array, sent as "userNotify"; it stays 0 unless the arguments
     * or the notify dialog set it.
     */
    private int notifyIndex;
    /**
     * monitoringDays holds comma-joined weekday names; the two times hold hour and minute joined
     * by a colon and are sent exactly as stored.
     */
    private String monitoringDays, monitoringStart, monitoringEnd;
    /**
     * Taken from the "memberID" argument; onSaveClicked refuses to save while it is empty.
     */
    private String memberId;
    /**
     * Created in onCreateView and used later for the network check, snackbars, the stored user and
     * the request key, so those callbacks need the view to have been created first.
     */
    private TrackerUtils helper;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_geo_fencing_setting, container, false);
        ((MainActivity) requireActivity()).currentFragmentId = 9;
        TrackerUtils.logModule(this.getString(R.string.fragment_add_geo_fencing_setting));
        helper = new TrackerUtils(getActivity());
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        TextView textViewUserName = rootView.findViewById(R.id.textViewUserName);
        TextView textViewAdd = rootView.findViewById(R.id.textViewAdd);
        TextView textViewPlaceName = rootView.findViewById(R.id.textViewPlaceName);
        TextView textViewPlaceAddress = rootView.findViewById(R.id.textViewPlaceAddress);
        TextView textViewNotify = rootView.findViewById(R.id.textVieNotify);
        TextView textViewRadius = rootView.findViewById(R.id.textViewRadius);
        TextView textViewMonitoringUser = rootView.findViewById(R.id.textViewMonitoringUser);
        TextView textViewMonitoringDays = rootView.findViewById(R.id.textViewMonitoringWeekDays);
        MaterialRippleLayout contenerNotify = rootView.findViewById(R.id.materialNotify);
        MaterialRippleLayout contenerRadius = rootView.findViewById(R.id.materialRadius);
        MaterialRippleLayout contenerDays = rootView.findViewById(R.id.materialMonitoringWeekDay);
        EditText editTextStartTime = rootView.findViewById(R.id.editTextStartTime);
        EditText editTextEndTime = rootView.findViewById(R.id.editTextEndTime);

        // Defaults for when the arguments carry no times, so both time fields start non-empty and
        // pass the save checks.
        monitoringStart = "00:00";
        monitoringEnd = "23:00";

        editTextStartTime.setText(monitoringStart);
        editTextEndTime.setText(monitoringEnd);

        //back
        imageViewBack.setOnClickListener(this::onBackClicked);
        //save
        textViewAdd.setOnClickListener((View view) -> onSaveClicked(textViewPlaceName, editTextStartTime, editTextEndTime, view));

        if (getArguments() != null) {
            // Going back, posted to run after the transaction showing this screen, does not stop
            // this method, so the fields and listeners below are still set up.
            if (getArguments().getString("memberID") == null) rootView.post(() -> requireActivity().onBackPressed());

            // Any exception here is swallowed so view creation goes on even if the title or member
            // id cannot be set.
            try { // set title
                memberId = getArguments().getString("memberID");
                textViewUserName.setText(getString(R.string.user_add_geo_fencing_setting_title));
            } catch (Exception ignored) { }


        }

        //init data
        if (getArguments() != null) {
            // The arrays are loaded once and captured by the dialog lambdas, so a dialog's chosen
            // index always refers to the same array used for the label.
            String[] strNotify = getResources().getStringArray(R.array.notify_options);

            String[] arrRadius = getResources().getStringArray(R.array.radius_options);
            String[] strMDay = getResources().getStringArray(R.array.weekday_options);

            if (getArguments().getString("place_name") != null)
                textViewPlaceName.setText(getArguments().getString("place_name"));
            if (getArguments().getString("place_address") != null)
                textViewPlaceAddress.setText(getArguments().getString("place_address"));

            if (getArguments().getString("memberName") != null)
                textViewMonitoringUser.setText(getArguments().getString("memberName"));

            // Each optional string argument replaces a default or label only when present; missing
            // keys keep what was set before.
            if (getArguments().getString("monitoring_days") != null) {
                monitoringDays = getArguments().getString("monitoring_days");
                textViewMonitoringDays.setText(getArguments().getString("monitoring_days"));
            }
            if (getArguments().getString("monitoring_start_time") != null) {
                monitoringStart = getArguments().getString("monitoring_start_time");
                editTextStartTime.setText(getArguments().getString("monitoring_start_time"));
            }
            if (getArguments().getString("monitoring_end_time") != null) {
                monitoringEnd = getArguments().getString("monitoring_end_time");
                editTextEndTime.setText(getArguments().getString("monitoring_end_time"));
            }

            // Both values come straight from getInt, so a missing key gives 0 for each.
            radius = getArguments().getInt("radius");
            notifyIndex = getArguments().getInt("geo_notify");

            // The "geo_notify" value must be a valid index into strNotify, or an
            // ArrayIndexOutOfBoundsException is thrown.
            textViewNotify.setText(strNotify[getArguments().getInt("geo_notify")]);
            // Matches by text containment, so with radius 300 any label containing "300" matches,
            // including one containing "3000"; with no break, the last matching entry in array
            // order is shown.
            for (String rd : arrRadius) {
                if (rd.contains(String.valueOf(radius))) textViewRadius.setText(rd);

            }
            // set monitoring days
            contenerDays.setOnClickListener((View view) -> showDaysDialog(strMDay, textViewMonitoringDays, view));
            //radius
            contenerRadius.setOnClickListener((View view) -> showRadiusDialog(arrRadius, textViewRadius, view));
            //notify
            contenerNotify.setOnClickListener((View view) -> showNotifyDialog(strNotify, textViewNotify, view));
            //set active time
            Calendar mcurrentTime = Calendar.getInstance();
            // Wrappers pass the matching EditText along so one handler per field can update both
            // text and state.
            TimePickerDialog.OnTimeSetListener startTime = (timePicker, selectedHour, selectedMinute) -> onStartTimeSet(editTextStartTime, timePicker, selectedHour, selectedMinute);
            TimePickerDialog.OnTimeSetListener endTime = (timePicker, selectedHour, selectedMinute) -> onEndTimeSet(editTextEndTime, timePicker, selectedHour, selectedMinute);
            // The picker opens when the field gains focus, not on click, and only when arguments
            // exist; its initial time is the clock captured once at view creation, not the field's
            // current value.
            editTextStartTime.setOnFocusChangeListener((view, hasFocus) -> showStartTimePicker(startTime, mcurrentTime, editTextStartTime, view, hasFocus));
            editTextEndTime.setOnFocusChangeListener((view, hasFocus) -> showEndTimePicker(endTime, mcurrentTime, editTextEndTime, view, hasFocus));
        }

        return rootView;
    }


    /**
     * Focus is cleared right after showing the picker so the next tap can gain focus again and
     * reopen it.
     */
    private void showStartTimePicker(TimePickerDialog.OnTimeSetListener startTime, Calendar mcurrentTime, EditText editTextStartTime, View view, boolean hasFocus) { if (hasFocus) { new TimePickerDialog(getActivity(), startTime, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true).show(); editTextStartTime.clearFocus(); } }


    /**
     * Same pattern as the start picker, using the end-time listener.
     */
    private void showEndTimePicker(TimePickerDialog.OnTimeSetListener endTime, Calendar mcurrentTime, EditText editTextEndTime, View view, boolean hasFocus) { if (hasFocus) { new TimePickerDialog(getActivity(), endTime, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true).show(); editTextEndTime.clearFocus(); } }


    /**
     * The label uses the formatted string resource while the field stores the raw numbers, e.g.
     * hour 9 and minute 5 store "9:5".
     */
    private void onEndTimeSet(EditText editTextEndTime, TimePicker timePicker, int selectedHour, int selectedMinute) { editTextEndTime.setText(getString(R.string.time_hour_min_format, selectedHour, selectedMinute)); editTextEndTime.clearFocus(); monitoringEnd = selectedHour + ":" + selectedMinute; }


    /**
     * Same as onEndTimeSet but for the start time, e.g. 7 and 30 store "7:30".
     */
    private void onStartTimeSet(EditText editTextStartTime, TimePicker timePicker, int selectedHour, int selectedMinute) { editTextStartTime.setText(getString(R.string.time_hour_min_format, selectedHour, selectedMinute)); editTextStartTime.clearFocus(); monitoringStart = selectedHour + ":" + selectedMinute; }


    /**
     * Exceptions, such as a null activity after detaching, are ignored so a late tap does nothing.
     */
    private void onBackClicked(View view) { try { getActivity().onBackPressed(); } catch (Exception ignored) { } }


    /**
     * Checks run in this order and the first failure shows its message and stops; only when all
     * pass is the request sent. The time fields are trimmed, so whitespace alone counts as empty.
     */
    private void onSaveClicked(TextView textViewPlaceName, EditText editTextStartTime, EditText editTextEndTime, View view) {
        if (helper.isNetworkAvailable()) {
            if (TrackerUtils.isNotEmpty(textViewPlaceName.getText().toString())) {
                if (TrackerUtils.isNotEmpty(memberId)) {
                    if (TrackerUtils.isNotEmpty(monitoringDays)) {
                        if (TrackerUtils.isNotEmpty(editTextStartTime.getText().toString().trim())) {
                            if (TrackerUtils.isNotEmpty(editTextEndTime.getText().toString().trim())) {
                                addGeoFence();
                            } else helper.showSnackbar(getActivity(), getString(R.string.select_end_time));
                        } else helper.showSnackbar(getActivity(), getString(R.string.select_start_time));
                    } else helper.showSnackbar(getActivity(), getString(R.string.select_one_day));
                } else helper.showSnackbar(getActivity(), getString(R.string.no_member_found));
            } else helper.showSnackbar(getActivity(), getString(R.string.place_name_can_not_blank));
        } else helper.showSnackbar(getActivity(), getString(R.string.no_internet));
    }


    /**
     * The list items are the raw radius labels, and a tap passes the chosen index to
     * onRadiusSelected; cancel changes nothing.
     */
    private void showRadiusDialog(String[] arrRadius, TextView textViewRadius, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_radius_of_fence));
        builder.setItems(arrRadius, (dialog, which) -> onRadiusSelected(textViewRadius, arrRadius, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Each index maps to a fixed value, so the label from arrRadius[which] matches the stored
     * radius only if the array follows this order; an index above 5 updates the label but leaves
     * radius as it was.
     */
    private void onRadiusSelected(TextView textViewRadius, String[] arrRadius, DialogInterface dialog, int which) {
        switch (which) { case 0: radius = 150; break; case 1: radius = 300; break; case 2: radius = 500; break; case 3: radius = 1000; break; case 4: radius = 2000; break; case 5: radius = 3000; break; }
        textViewRadius.setText(arrRadius[which]);
    }


    private void showNotifyDialog(String[] strNotify, TextView textViewNotify, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.notify_me_when));
        builder.setItems(strNotify, (dialog, which) -> onNotifyOptionSelected(textViewNotify, strNotify, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Stores the index itself, not the label, since the index is what the request sends.
     */
    private void onNotifyOptionSelected(TextView textViewNotify, String[] strNotify, DialogInterface dialog, int which) {
        notifyIndex = which;
        textViewNotify.setText(strNotify[which]);
    }


    private void showDaysDialog(String[] strMDay, TextView textViewMonitoringDays, View view) {

        // Uses its own dialog theme, unlike the radius and notify dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setTitle(getString(R.string.title_monitoring_days_of_week));

        // Pre-checks each weekday whose name appears anywhere in the current monitoringDays
        // string.
        boolean[] checkedItems = new boolean[strMDay.length];
        if (TrackerUtils.isNotEmpty(monitoringDays))
            for (int i = 0; i < strMDay.length; i++)
                checkedItems[i] = monitoringDays.contains(strMDay[i]);

        // Toggles change only this dialog's local array, so cancelling leaves monitoringDays as it
        // was.
        builder.setMultiChoiceItems(strMDay, checkedItems, (dialog, which, isChecked) -> checkedItems[which] = isChecked);
        builder.setPositiveButton(getString(R.string.bt_ok), (dialog, which) -> onDaysSelected(checkedItems, strMDay, textViewMonitoringDays, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Joins checked names in array order, e.g. indices 1 and 3 give strMDay[1] + "," + strMDay[3];
     * checking none gives an empty string, which onSaveClicked then rejects.
     */
    private void onDaysSelected(boolean[] checkedItems, String[] strMDay, TextView textViewMonitoringDays, DialogInterface dialog, int which) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                if (days.length() > 0) days.append(",");
                days.append(strMDay[i]);
            }
        }
        monitoringDays = days.toString();
        textViewMonitoringDays.setText(days.toString());
    }


    private void addGeoFence() {
        // Returns quietly with no message when no user is stored.
        User user = helper.settings.findUser();
        if (user == null) return;

        // Values read from the arguments are put as null when their keys are absent.
        HashMap<String, String> param = new HashMap<>();
        param.put("userID", user.appUID);
        param.put("memberID", memberId);
        param.put("latitude", getArguments().getString("latitude"));
        param.put("longitude", getArguments().getString("longitude"));
        param.put("placeName", getArguments().getString("place_name"));
        param.put("userNotify", String.valueOf(notifyIndex));
        param.put("placeRadius", String.valueOf(radius));
        param.put("placeMonitoringDay", monitoringDays);
        param.put("monitoringStart", monitoringStart);
        param.put("monitoringEnd", monitoringEnd);
        param.put("id", getArguments().getString("id"));


        // helper.hashKey goes with the parameter map; the result comes back on the callback below.
        FamilyLocatorApplication.apiService.addGeoFencing(helper.hashKey, param, new Callback<ResponseCodeModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull Response<ResponseCodeModel> response) {
                // The fragment may have been detached before the reply arrives, so UI work is
                // skipped then.
                if (getActivity() == null || !isAdded()) return;
                // An error status comes without a body.
                if (response.body() != null && helper.isResponseCodeOk(response.body().getResponseCode())) {
                    helper.showSnackbar(requireActivity(), getString(R.string.geo_fence_added_successfully));
                    // The static flag is set before going back so the previous screen can see that
                    // a fence was saved.
                    GeoFenceFragment.geoFenceSaved = true;
                    getActivity().onBackPressed();
                } else helper.showSnackbar(requireActivity(), response.body() != null ? response.body().getResponseMsg() : getString(R.string.something_went_wrong));

            }

            @Override
            public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                // Any transport failure shows the same generic message and keeps the screen open
                // for a retry.
                if (getActivity() == null || !isAdded()) return;
                helper.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Throws NullPointerException if the activity has no support action bar; onStop shows the
        // bar again.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).show();
    }
}
