package com.melsano.cell.tracker.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.models.UserLocation;
import com.melsano.cell.tracker.models.UserLocationData;
import com.melsano.cell.tracker.utils.TrackerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A member's location history (screen 6, opened from the member sheet with memberID, memberName,
 * memberProfile and memberProfileChanged): the positions the server holds for that member
 * (getLocation), each shown with its local time and its address.
 */
public class NotifyFragment extends Fragment {

    private TrackerUtils utils;
    private RecyclerView recyclerView;
    private TextView textViewEmpty;
    private final List<UserLocation> locations = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notify, container, false);
        ((MainActivity) requireActivity()).currentFragmentId = 6;
        TrackerUtils.logModule("Notify Fragment");
        utils = new TrackerUtils(getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerViewHistory);
        textViewEmpty = rootView.findViewById(R.id.textViewEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new HistoryAdapter());

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(v -> requireActivity().onBackPressed());

        Bundle args = getArguments();
        if (args != null) {
            TextView textViewUserName = rootView.findViewById(R.id.textViewUserName);
            textViewUserName.setText(args.getString("memberName"));
            ImageView imageViewUser = rootView.findViewById(R.id.imageViewUser);
            Glide.with(requireActivity())
                    .load(args.getString("memberProfile"))
                    .apply(RequestOptions.placeholderOf(R.drawable.user_primary)
                            .signature(new ObjectKey(args.getLong("memberProfileChanged"))))
                    .into(imageViewUser);
            loadHistory(args.getString("memberID"));
        } else {
            showEntries();
        }
        return rootView;
    }

    private void loadHistory(String memberId) {
        if (!utils.isNetworkAvailable()) {
            showEntries();
            utils.showSnackbar(requireActivity(), getString(R.string.no_internet));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", memberId);
        FamilyLocatorApplication.apiService.getLocation(utils.hashKey, params, new Callback<UserLocationData>() {
            @Override
            public void onResponse(@NonNull Call<UserLocationData> call, @NonNull Response<UserLocationData> response) {
                UserLocationData data = response.body();
                if (data != null && utils.isResponseCodeOk(data.getResponseCode()) && data.getUserLocation() != null) {
                    locations.addAll(data.getUserLocation());
                }
                if (isAdded()) {
                    showEntries();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserLocationData> call, @NonNull Throwable t) {
                if (isAdded()) {
                    showEntries();
                    utils.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void showEntries() {
        recyclerView.getAdapter().notifyDataSetChanged();
        textViewEmpty.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_location_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            UserLocation location = locations.get(position);
            holder.timeText.setText(utils.convertUtcToLocal(location.getCreatedDate()));
            String address;
            try {
                address = utils.getAddressFromLocation(Double.parseDouble(location.getLatitude()),
                        Double.parseDouble(location.getLongitude())).trim();
            } catch (Exception e) {
                address = getString(R.string.can_not_get_address);
            }
            holder.addressText.setText(address);
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView timeText;
            final TextView addressText;

            Holder(View itemView) {
                super(itemView);
                timeText = itemView.findViewById(R.id.textViewHistoryTime);
                addressText = itemView.findViewById(R.id.textViewHistoryAddress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen has its own header with a back button.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
