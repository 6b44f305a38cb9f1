/*
 * Shows the signed-in user's notifications in a full-screen, bottom-styled dialog. When the view
 * is created it checks the network and the stored user, switches to the loading state, and asks
 * the API for that user's notifications. The callback either binds the notifications to a list or
 * falls back to the empty text. updateViewState is the one place that toggles the list, progress
 * bar and empty text, so it needs the three views found in onCreateView first. A banner ad is
 * added under the content on every creation, and show adds the dialog through its own transaction.
 */
package com.melsano.cell.tracker.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.adapters.NotificationAdapter;
import com.melsano.cell.tracker.models.NotificationsData;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Objects;

public class NotificationsDialog extends DialogFragment {

    /**
     * These views are filled from the layout in onCreateView; updateViewState and the API callback
     * read them, so they must be set before either runs.
     */
    private RecyclerView notificationsList;
    private ProgressBar loadingProgress;
    private TextView emptyText;

    private TrackerUtils utils;
    /**
     * Kept so the empty state can place a native ad inside the inflated layout.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        utils = new TrackerUtils(getActivity());

        ImageView closeBtn = rootView.findViewById(R.id.imageViewClose);
        notificationsList = rootView.findViewById(R.id.recyclerNotifications);
        loadingProgress = rootView.findViewById(R.id.progressNotifications);
        emptyText = rootView.findViewById(R.id.textViewNoRecordsFound);

        // Without a network, no request is made and the empty text is shown at once.
        if (utils.isNetworkAvailable()) {
            // load notifications
            User user = utils.settings.findUser();
            if (user != null) {
                // Shows the progress bar while the request runs; the callback replaces this state.
                updateViewState(0);
                loadNotifications(user.appUID);
            } else {
                updateViewState(-1);
                utils.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                // Without a stored user there is no id to send, so the dialog closes right after
                // the message.
                dismiss();
            }
        } else {
            updateViewState(-1);
            utils.showSnackbar(requireActivity(), getString(R.string.no_internet));
        }

        closeBtn.setOnClickListener(v -> dismissDialog(v));

        AdView adView = new AdView(getActivity());
        LinearLayout adContainer = rootView.findViewById(R.id.banner_container);
        adView.setAdUnitId(getString(R.string.small_banner));
        adContainer.addView(adView);
        loadBannerAd(adView);
        return rootView;
    }

    /**
     * Load notifications and bind them to an adapter
     *
     * @param userId [String] unique user id of the user
     */
    private void loadNotifications(String userId) {
        HashMap<String, String> notificationMap = new HashMap<>();
        // The API reads the user's app id from the "userID" field.
        notificationMap.put("userID", userId);
        FamilyLocatorApplication.apiService.getNotifications(utils.hashKey, notificationMap, new Callback<NotificationsData>() {
            @Override
            public void onResponse(@NonNull Call<NotificationsData> call, @NonNull Response<NotificationsData> response) {
                // An error status comes without a body and shows the empty text.
                if (response.body() != null && utils.isResponseCodeOk(response.body().getResponseCode())) {
                    // A null or empty list is treated the same as a failed call and shows the
                    // empty text.
                    if (response.body().getNotifications() != null && response.body().getNotifications().size() > 0) {
                        NotificationAdapter adapter = new NotificationAdapter(getActivity(), response.body().getNotifications());
                        updateViewState(1);
                        notificationsList.setAdapter(adapter);
                        // A new adapter and layout manager are created on each successful
                        // response, so a later response replaces the earlier list.
                        notificationsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    } else {
                        updateViewState(-1);
                    }
                } else {
                    updateViewState(-1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<NotificationsData> call, @NonNull Throwable t) {
                try {
                    // This is skipped once the fragment is detached, since requireActivity and
                    // getString would throw then; any other exception while showing the message or
                    // dismissing is dropped.
                    if (isAdded()) {
                        utils.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                        dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * dismiss  dialog
     *
     * @param view current view
     */

    private void dismissDialog(View view) {
        // close dialog
        dismiss();
    }

    /**
     * Load banner ad inside app
     *
     * @param adView BannerAdView
     */
    private void loadBannerAd(AdView adView) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad size is computed from the context; if a NullPointerException is thrown here,
            // the ad is simply not loaded.
            adView.setAdSize(TrackerUtils.getAdSize(getContext()));
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }

    }

    /**
     * Change view visibility according to the loading state
     *
     * @param stateCode 0 for progress, 1 for data loaded, -1 for no data is loaded. or data
     *                  loading failed
     */
    private void updateViewState(int stateCode) {
        // Exactly one of the three views is visible after each call: 1 shows the list, 0 the
        // progress bar, and any other value the empty text.
        if (stateCode == 1) {
            notificationsList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (stateCode == 0) {
            notificationsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            // Only the empty state tries to fill the layout with a native ad, and only when online
            // and the root view exists.
            if (utils.isNetworkAvailable() && rootView != null) {
                utils.loadNativeAd(getActivity(), rootView, 3);
            }
            notificationsList.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the full screen width and height; requireNonNull
            // throws if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // Committing while allowing state loss lets show be called after the host has saved
            // its state without throwing; any exception in the transaction is dropped and the
            // dialog simply does not appear.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }
}
