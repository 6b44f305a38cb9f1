/*
 * Shows the policy text, fetched as HTML from the API, in a full-screen, bottom-styled dialog.
 * onCreateView starts the request when online, finds the views, and hides the bottom bar when the
 * "isFromMain" argument is true. The callback hides the progress bar and either renders the HTML
 * or shows a toast. The context stored in onAttach serves the HTML image getter and is cleared in
 * onDetach.
 */
package com.melsano.cell.tracker.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.models.TermsAndCondition;
import com.melsano.cell.tracker.utils.TrackerUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Objects;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PrivacyPolicyDialog extends DialogFragment {
    private TrackerUtils utils;
    /**
     * Set in onAttach and nulled in onDetach, so it is only valid while the dialog is attached.
     */
    private Context context;

    private HtmlTextView policyText;
    /**
     * Stays null until a response brings non-empty text.
     */
    private String policyHtml = null;
    private ProgressBar progressBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        utils = new TrackerUtils(getActivity());

        if (utils.isNetworkAvailable()) {
            // When offline, no request is made and only a snackbar is shown.
            loadPolicy(utils.hashKey);
        } else {
            utils.showSnackbar(requireActivity(), getString(R.string.no_internet));
        }

        policyText = view.findViewById(R.id.htmlTextView);
        ImageView closeBtn = view.findViewById(R.id.iv_close);
        RelativeLayout bottomView = view.findViewById(R.id.rl_bottom);
        TextView title = view.findViewById(R.id.tvTitle);
        progressBar = view.findViewById(R.id.progressPrivacy);

        closeBtn.setOnClickListener(v -> dismissDialog(v));

        title.setText(getString(R.string.privacy_policy));

        // Without arguments, the bottom view keeps the visibility set in the layout.
        if (getArguments() != null) {
            if (getArguments().getBoolean("isFromMain")) {
                // don't show bottom view
                bottomView.setVisibility(View.GONE);
            } else {
                // show bottom view
                bottomView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void loadPolicy(String key) {
        FamilyLocatorApplication.apiService.getTermsAndConditionsFaq(key, new Callback<TermsAndCondition>() {
            @Override
            public void onResponse(@NonNull Call<TermsAndCondition> call, @NonNull Response<TermsAndCondition> response) {
                // Once the dialog is detached, its views and getString cannot be used, so the
                // response is dropped.
                if (!isAdded()) {
                    return;
                }
                // An error status comes without a body.
                if (response.body() != null && utils.isResponseCodeOk(response.body().getResponseCode())) {
                    // Only non-empty text replaces policyHtml; the next check then decides whether
                    // anything is shown.
                    if (TrackerUtils.isNotEmpty(response.body().getTermsAndFaq().getTermsCondition())) {
                        policyHtml = response.body().getTermsAndFaq().getTermsCondition();
                    }
                    if (policyHtml != null && !policyHtml.isEmpty()) {
                        policyText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Images in the HTML are resolved from app resources through the stored
                        // context.
                        policyText.setHtml(policyHtml, new org.sufficientlysecure.htmltextview.HtmlResImageGetter(context));
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Shows the server's message when a body came back with a failing code, and a
                    // generic message otherwise.
                    utils.showToast(response.body() != null ? response.body().getResponseMsg() : getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<TermsAndCondition> call, @NonNull Throwable t) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    utils.showToast(getString(R.string.something_went_wrong));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill the screen; requireNonNull throws if there is no
            // window.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the dialog is detached.
        context = null;
    }

}
