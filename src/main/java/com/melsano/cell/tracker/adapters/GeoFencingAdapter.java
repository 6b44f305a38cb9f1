/*
 * Shows each GeoFencing as a row with its name and an address resolved from its coordinates. In
 * selection mode a checkbox appears, and its state is written back into the item's checked flag.
 * Tapping a row packs the fence's fields into a Bundle and asks MainActivity to show fragment 8.
 * getFencings returns the same list, so callers can read the checked flags, and setSelectionMode
 * does not refresh rows itself.
 */
package com.melsano.cell.tracker.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.GeoFencing;
import com.melsano.cell.tracker.utils.MaterialRippleLayout;
import com.melsano.cell.tracker.utils.TrackerUtils;

import java.util.List;

public class GeoFencingAdapter extends RecyclerView.Adapter<GeoFencingAdapter.GeoFencingViewHolder> {

    /**
     * The adapter shares this list by reference. Checked flags are changed on these objects in
     * place.
     */
    private List<GeoFencing> fencings;
    private Activity activity;
    private TrackerUtils appManager;
    private boolean selectionMode;


    public GeoFencingAdapter(Activity activity, List<GeoFencing> fencings) {
        this.activity = activity;
        this.fencings = fencings;
        appManager = new TrackerUtils(activity);

    }

    @Override
    public void onBindViewHolder(@NonNull GeoFencingViewHolder holder, int position) {
        GeoFencing fencing = fencings.get(position);
        if (selectionMode) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked. Otherwise a recycled holder's old
            // listener, which captured the previous item, would write this item's state into that
            // previous item.
            holder.deleteCheckBox.setOnCheckedChangeListener(null);
            holder.deleteCheckBox.setChecked(fencing.isChecked());
        } else {
            // Outside selection mode the checkbox is not reset, and onCheckedChanged ignores its
            // changes.
            holder.deleteLayout.setVisibility(View.GONE);
        }

        holder.deleteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckedChanged(fencing, buttonView, isChecked);
        });
        holder.nameText.setText(fencing.getPlaceName());
        // The latitude and longitude strings are parsed on every bind. A non-numeric value throws
        // NumberFormatException out of onBindViewHolder.
        holder.addressText.setText(appManager.getAddressFromLocation(Double.parseDouble((fencing.getLatitude())), Double.parseDouble((fencing.getLongitude()))));
        holder.rippleLayout.setOnClickListener(view -> {
            onItemClicked(fencing, view);
        });


    }

    /**
     * Records a change only in selection mode, so toggles made while the checkbox is hidden have
     * no effect.
     */
    private void onCheckedChanged(GeoFencing currentFencing, CompoundButton compoundButton, boolean isChecked) {
        if (selectionMode) {
            currentFencing.setChecked(isChecked);
        }
    }

    /**
     * Assumes the adapter's activity is a MainActivity, because of the cast below.
     */
    private void onItemClicked(GeoFencing currentFencing, View view) {
        Bundle data = new Bundle();
        data.putString("memberID", currentFencing.getMemberID());
        data.putString("memberName", appManager.settings.getMemberName(currentFencing.getMemberID()));
        data.putString("latitude", String.valueOf(currentFencing.getLatitude()));
        data.putString("longitude", String.valueOf(currentFencing.getLongitude()));
        data.putString("place_name", currentFencing.getPlaceName());
        data.putString("monitoring_days", currentFencing.getPlaceMonitoringDay());
        data.putString("monitoring_start_time", currentFencing.getMonitoringStart());
        data.putString("monitoring_end_time", currentFencing.getMonitoringEnd());
        data.putString("id", currentFencing.getId());
        // Notify flag and radius are stored as strings and parsed to ints, e.g. "150" gives 150.
        // Text that is not an integer throws.
        data.putInt("geo_notify", Integer.parseInt(currentFencing.getUserNotify()));
        data.putInt("radius", Integer.parseInt(currentFencing.getPlaceRadius()));
        ((MainActivity) activity).showFragment(8, data);
    }

    @NonNull
    @Override
    public GeoFencingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geo_fencing_list, parent, false);
        return new GeoFencingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fencings.size();
    }

    public List<GeoFencing> getFencings() {
        return fencings;
    }

    static class GeoFencingViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        CheckBox deleteCheckBox;
        RelativeLayout deleteLayout;
        MaterialRippleLayout rippleLayout;

        GeoFencingViewHolder(View itemView) {
            super(itemView);
            deleteLayout = itemView.findViewById(R.id.relativeDelete);
            deleteCheckBox = itemView.findViewById(R.id.checkBoxDelete);
            nameText = itemView.findViewById(R.id.textViewGeoName);
            addressText = itemView.findViewById(R.id.textVieGeoAddress);
            rippleLayout = itemView.findViewById(R.id.materialGeo);
        }
    }


    /**
     * Rows are not rebound here, so the caller has to notify the adapter for the checkboxes to
     * appear or hide.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
