/*
 * Shows the geofenced places saved for one family member, passed in the arguments as memberID and
 * memberName, and lets the user delete some of them or open the add-place screen. onCreateView
 * checks the network and the stored user, then fetchGeoFencings posts the user and member IDs. Its
 * callback hands the list to showGeoFencings, which builds the adapter and uses showState to
 * switch between the list and the empty add-place layout. Deleting takes two taps: the first turns
 * on checkboxes in the adapter, the second gathers the checked IDs, asks for confirmation and
 * calls deleteGeoFencing, whose answer replaces the adapter with the returned list. Network
 * callbacks check context, which onDetach clears, before touching the screen.
 */
package com.melsano.cell.tracker.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.adapters.GeoFencingAdapter;
import com.melsano.cell.tracker.models.GeoFencing;
import com.melsano.cell.tracker.models.GeoFencingData;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class GeoFencingFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the network callbacks treat null as the sign that
     * the fragment is gone.
     */
    private Context context;
    private View rootView;
    private TrackerUtils utils;
    private RecyclerView recyclerView;
    private LinearLayout addPlaceLayout;
    private ImageView addPlaceButton, deleteModeButton;
    private GeoFencingAdapter adapter;
    /**
     * 0 means the normal view; 1 means checkboxes are shown and the next tap on the delete button
     * deletes the checked places.
     */
    private int deleteMode = 0;
    /**
     * Values passed to showState: only stateList shows the list, and any other value shows the
     * empty layout.
     */
    private int stateEmpty = 2, stateList = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geo_fencing, container, false);
        ((MainActivity) requireActivity()).currentFragmentId = 7;
        TrackerUtils.logModule(getString(R.string.geo_fencing_fragment));
        utils = new TrackerUtils(getActivity());
        recyclerView = rootView.findViewById(R.id.recyclerGeoList);
        addPlaceLayout = rootView.findViewById(R.id.linearCenterAddPlace);
        TextView userName = rootView.findViewById(R.id.textViewUserName);
        ImageView backButton = rootView.findViewById(R.id.imageViewBack);
        deleteModeButton = rootView.findViewById(R.id.imageViewDeleteMode);
        addPlaceButton = rootView.findViewById(R.id.imageViewAddPlace);
        // May be null when no user is stored; the delete click lambda captures this value, so a
        // later delete uses the user found here.
        User user = utils.settings.findUser();
        addPlaceButton.setOnClickListener(this::onAddPlaceClick);
        deleteModeButton.setOnClickListener(v -> onDeleteModeClick(user, v));
        if (getArguments() != null) {
            if (getArguments().getString("memberID") == null) {
                // onBackPressed, posted to run after the transaction showing this screen, does not
                // end this method, so setup continues; the isNotEmpty check below then shows the
                // empty state for the missing ID.
                rootView.post(() -> requireActivity().onBackPressed());
            }
            // Any failure while formatting the title is swallowed, leaving the title text as set
            // in the layout.
            try {
                userName.setText(getString(R.string.user_geo_fencing_title, getArguments().getString("memberName")));
            } catch (Exception ignored) { }

        }
        backButton.setOnClickListener(this::onBackClick);
        // A fetch starts only when the network is up, a user is stored, arguments exist and
        // memberID is non-empty. Each other case shows the empty add-place state with a toast
        // giving the reason, except missing arguments, which show no toast.
        if (utils.isNetworkAvailable()) {
            if (user != null) {
                if (getArguments() == null) {
                    showState(stateEmpty);
                } else {
                    String memberId = getArguments().getString("memberID");
                    if (TrackerUtils.isNotEmpty(memberId)) {
                        ((MainActivity) context).showProgress();
                        fetchGeoFencings(user.appUID, memberId);
                    } else {
                        showState(stateEmpty);
                        utils.showToast(getString(R.string.no_member_found));
                    }
                }
            } else {
                showState(stateEmpty);
                utils.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            showState(stateEmpty);
            utils.showToast(getString(R.string.no_internet));
        }
        return rootView;
    }

    /**
     * Forwards the same member ID and name, so the next screen works on the member shown here.
     */
    private void onAddPlaceClick(View view) {
        if (utils.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("memberID", getArguments().getString("memberID"));
            bundle.putString("memberName", getArguments().getString("memberName"));
            ((MainActivity) getActivity()).showFragment(8, bundle);
        } else {
            utils.showToast(getString(R.string.no_internet));
        }
    }

    /**
     * The first tap (deleteMode 0) turns on selection and swaps the icon to a check. The second
     * tap collects the checked IDs, asks for confirmation if there are any, and returns to normal
     * mode before the dialog is answered. Example: places 4, 9 and 12 with 4 and 12 checked give
     * the string "4,12". Without a network connection nothing changes.
     */
    private void onDeleteModeClick(User user, View view) {
        if (utils.isNetworkAvailable()) {
            if (deleteMode == 0) {
                deleteModeButton.setImageResource(R.drawable.ic_check_white);
                deleteMode = 1;
                // With no list loaded, the icon and mode still change; returning here skips
                // notifyDataSetChanged below, which needs an adapter.
                if (adapter == null) return;
                adapter.setSelectionMode(true);
            } else {
                // Without a user no request can be sent, so delete mode stays on.
                if (user == null) return;
                StringBuilder deleteIds = new StringBuilder();
                if (adapter != null && adapter.getFencings() != null) {
                    List<GeoFencing> fencings = adapter.getFencings();
                    if (fencings != null && fencings.size() > 0) {
                        for (int i = 0; i < fencings.size(); i++) {
                            if (fencings.get(i).isChecked()) {
                                // Commas only go between IDs, so the string never has a leading or
                                // trailing comma.
                                if (deleteIds.length() > 0) deleteIds.append(",");
                                deleteIds.append(fencings.get(i).getId());
                            }
                        }
                    }
                }
                if (deleteIds.length() > 0) {
                    // Ask for confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(getString(R.string.attention));
                    builder.setMessage(getString(R.string.message_delete_geo_fencing));
                    // The dialog may be answered some time after the tap, so the network is
                    // checked again at that point.
                    builder.setPositiveButton(getString(R.string.button_yes), (dialog, which) -> {
                        if (utils.isNetworkAvailable()) {
                            ((MainActivity) context).showProgress();
                            deleteGeoFencing(user.appUID, getArguments().getString("memberID"), deleteIds.toString());
                        } else {
                            utils.showToast(getString(R.string.no_internet));
                        }
                    });
                    builder.setNegativeButton(getString(R.string.button_no), null);
                    builder.show();
                }
                // The mode is reset at once, so choosing No simply leaves the list in normal mode.
                deleteModeButton.setImageResource(R.drawable.ic_delete_white);
                deleteMode = 0;
                if (adapter == null) return;
                adapter.setSelectionMode(false);
            }
            // Redraws the rows so the checkboxes appear or disappear with the new selection mode.
            adapter.notifyDataSetChanged();
        } else {
            utils.showToast(getString(R.string.no_internet));
        }
    }

    private void onBackClick(View view) {
        try {
            getActivity().onBackPressed();
        } catch (Exception ignored) { }
    }

    /**
     * geoFencingId carries the comma-joined checked IDs from onDeleteModeClick; on success the
     * list returned by the server replaces what is shown.
     */
    private void deleteGeoFencing(String userId, String memberId, String geoFencingId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("userID", userId);
        body.put("memberID", memberId);
        body.put("geoFencingID", geoFencingId);
        FamilyLocatorApplication.apiService.deleteGeoFencing(utils.hashKey, body, new Callback<GeoFencingData>() {
            @Override
            public void onFailure(@NonNull Call<GeoFencingData> call, @NonNull Throwable t) {
                // The answer may arrive after onDetach, when there is no screen to update.
                if (context == null) return;
                ((MainActivity) context).dismissProgress();
                showState(stateEmpty);
                utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(@NonNull Call<GeoFencingData> call, @NonNull Response<GeoFencingData> response) {
                if (context == null) return;
                // A body with a non-OK code shows its own message, and a missing body falls back
                // to the generic error.
                if (response.body() != null && utils.isResponseCodeOk(response.body().getResponseCode())) {
                    if (response.body() != null && response.body().getGeoFencing() != null) {
                        // Clearing the adapter makes showGeoFencings build a new one around the
                        // returned list, instead of only notifying the old adapter, which still
                        // holds the old rows.
                        adapter = null;
                        showGeoFencings(response.body().getGeoFencing());
                    } else {
                        showState(stateEmpty);
                        ((MainActivity) context).dismissProgress();
                        utils.showToast(getString(R.string.something_went_wrong));
                    }
                } else {
                    showState(stateEmpty);
                    utils.showToast(response.body() != null ? response.body().getResponseMsg() : getString(R.string.something_went_wrong));
                    ((MainActivity) context).dismissProgress();
                }
            }
        });
    }

    /**
     * Loads the member's places. The ad follows the result: a banner when the list has entries,
     * and a native ad in every other case, failures included.
     */
    private void fetchGeoFencings(String userId, String memberId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("userID", userId);
        body.put("memberID", memberId);
        FamilyLocatorApplication.apiService.getGeoFencing(utils.hashKey, body, new Callback<GeoFencingData>() {
            @Override
            public void onFailure(@NonNull Call<GeoFencingData> call, @NonNull Throwable t) {
                // The answer may arrive after onDetach, when there is no screen to update.
                if (context == null) return;
                setBannerVisible(false);
                ((MainActivity) context).dismissProgress();
                showState(stateEmpty);
                utils.showToast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(@NonNull Call<GeoFencingData> call, @NonNull Response<GeoFencingData> response) {
                if (context == null) return;
                if (response.body() != null && utils.isResponseCodeOk(response.body().getResponseCode())) {
                    if (response.body() != null && response.body().getGeoFencing() != null) {
                        // An empty list counts as success, but it gets the native ad and, through
                        // showGeoFencings, the empty state.
                        setBannerVisible(!response.body().getGeoFencing().isEmpty());
                        showGeoFencings(response.body().getGeoFencing());
                    } else {
                        setBannerVisible(false);
                        showState(stateEmpty);
                        ((MainActivity) context).dismissProgress();
                        utils.showToast(getString(R.string.something_went_wrong));
                    }
                } else {
                    setBannerVisible(false);
                    showState(stateEmpty);
                    utils.showToast(response.body() != null ? response.body().getResponseMsg() : getString(R.string.something_went_wrong));
                    ((MainActivity) context).dismissProgress();
                }
            }
        });
    }

    /**
     * Switches between two ad areas: true loads a banner and shows linearBannerContainer, false
     * loads a native ad and shows frameAd instead. rootView is null-checked because callbacks can
     * arrive late.
     */
    private void setBannerVisible(boolean isVisible) {
        if (rootView == null) return;
        if (isVisible) {
            utils.loadBannerAd(getActivity(), rootView);
            rootView.findViewById(R.id.linearBannerContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.frameAd).setVisibility(View.GONE);
        } else {
            utils.loadNativeAd(getActivity(), rootView, 3);
            rootView.findViewById(R.id.linearBannerContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.frameAd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the progress for both the fetch and the delete paths. A new adapter is created
     * only when none exists and an existing one is just notified, which is why the delete path and
     * onDestroyView clear it first. A null or empty list falls to the empty state.
     */
    private void showGeoFencings(List<GeoFencing> geoFencingList) {
        ((MainActivity) context).dismissProgress();
        if (geoFencingList != null && geoFencingList.size() > 0) {
            showState(stateList);
            if (adapter != null) adapter.notifyDataSetChanged();
            else {
                adapter = new GeoFencingAdapter(getActivity(), geoFencingList);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        } else showState(stateEmpty);
    }

    /**
     * Example: showState(1) shows the list and the delete button and hides the add-place prompt;
     * showState(2) does the reverse, leaving adding a place as the only action.
     */
    private void showState(int state) {
        if (state == stateList) {
            deleteModeButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            addPlaceLayout.setVisibility(View.GONE);
        } else {
            deleteModeButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            addPlaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pairs with onResume: the action bar hidden while this screen is resumed is shown again once
     * it stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).show();
    }

    /**
     * Clearing the adapter makes the next view build a fresh one attached to its new RecyclerView;
     * dismissing progress covers a request still running when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        ((MainActivity) context).dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).hide();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
