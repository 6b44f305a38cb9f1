/*
 * Shows a member's speed limit on a dial and lets the user drag on it to choose a new value from 0
 * to 100. onCreateView looks up the member from appUtils.settings by the "memberID" argument,
 * shows the name and photo, and sets the meter and needle through setSpeedLimit. onMeterTouch
 * turns each drag point into an angle around the arrow's centre, maps it to a meter value and
 * rotates the needle; angle and previousAngle carry state between touch events. saveSpeedLimit
 * stores the meter's value locally and under users/<memberId>/sl in the database.
 */
package com.melsano.cell.tracker.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.TrackerUtils;
import com.melsano.cell.tracker.utils.meter.MeterView;

import dbmodel.Member;

import java.util.Objects;

public class SpeedLimitFragment extends Fragment {

    private MeterView meterView;
    private TrackerUtils appUtils;
    private TextView speedLimitText;
    /**
     * Degrees measured from straight up, clockwise positive: a touch right of centre gives 90 and
     * one to the left gives -90. Both reset to 0 when the finger lifts.
     */
    private double angle = 0;
    private double previousAngle = 0;
    private ImageView meterArrow, meterNeedle;
    /**
     * Stays "0" unless a non-empty "memberID" argument replaces it; saveSpeedLimit writes under
     * this id.
     */
    private String memberId = "0";

    /**
     * With zero duration and fill-after, the needle jumps to toAngle around its own centre and
     * stays there; fromAngle only sets the start of that instant animation.
     */
    private void rotateArrow(double fromAngle, double toAngle) {
        RotateAnimation rotate = new RotateAnimation((float) fromAngle,
                (float) toAngle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(0);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        meterNeedle.startAnimation(rotate);
    }

    private void goBack(View view) {
        try {
            getActivity().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true for every event, so the view keeps receiving the MOVE and UP events of the same
     * gesture.
     */
    private boolean onMeterTouch(View view, MotionEvent event) {
        float centerX, centerY;

        centerX = meterArrow.getWidth() / 2;
        centerY = meterArrow.getHeight() / 2;

        float newTouchX = event.getX();
        float newTouchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                angle = 0;
                previousAngle = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                meterArrow.clearAnimation();
                // atan2 of (dx, centerY - y) flips the screen's downward y axis, so a point
                // straight above the centre gives 0.
                angle = Math.toDegrees(Math.atan2(newTouchX - centerX,
                        centerY - newTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                previousAngle = angle;

                angle = Math.toDegrees(Math.atan2(newTouchX - centerX,
                        centerY - newTouchY));

                // Map the touch angle (-150..150 degrees) onto a meter value of 0..100
                if (angle <= (-150)) {
                    meterView.setValue(0f);
                } else {
                    if (angle >= 150) {
                        meterView.setValue(100f);
                    } else {

                        // On the left half, -150 gives |50 - 50| = 0, -90 gives |30 - 50| = 20 and
                        // 0 gives 50. On the right half, 90 gives 30 + 50 = 80 and 149 gives 99.
                        // Outside ±150 the value is pinned and the needle is not moved.
                        if (angle >= (-150) && angle <= 0) {
                            meterView.setValue(Math.abs(((int) (Math.abs(angle) / 3)) - 50));
                            // The needle goes from the previous to the current touch angle,
                            // shifted by a fixed offset: 45 on the left half and 43 on the right.
                            rotateArrow(45d + previousAngle, 45d + angle);

                        } else {
                            meterView.setValue(Math.abs(((int) (Math.abs(angle) / 3)) + 50));
                            rotateArrow(43d + previousAngle, 43d + angle);
                        }
                    }
                }
                // Refreshed on every move, including pinned ones.
                speedLimitText.setText(getString(R.string.speed_limit_text, (int) meterView.getValue()));
                break;
        }

        return true;
    }

    /**
     * The meter value is truncated to int and written to local settings first, then to the
     * database. Any exception, for example from missing arguments when building the toast, is
     * swallowed with no message.
     */
    private void saveSpeedLimit(View view) {
        try {

            if (appUtils.isNetworkAvailable()) {
                appUtils.settings.updateMemberSpeedLimit((int) meterView.getValue(), memberId);
                appUtils.database.getReference("users")
                        .child(memberId)
                        .child("sl")
                        .setValue((int) meterView.getValue());

                speedLimitText.setText(getString(R.string.speed_limit_text, (int) meterView.getValue()));

                appUtils.showToast(getString(R.string.speed_limit_set_successfully, getArguments().getString("memberName")));
            } else {
                appUtils.showToast(getString(R.string.no_internet));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: 50 gives 3 * 50 - 105 = 45, the same needle angle onMeterTouch sets for a touch
     * straight up (45 + 0). A value of 0 gives -105 and 100 gives 195.
     */
    private void setSpeedLimit(int speedLimit) {

        // Needle angle that matches the given meter value
        double newAngle = (speedLimit * 3) - 105;

        meterView.setValue(speedLimit);

        rotateArrow(newAngle, newAngle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_speed_limit, container, false);

        ((MainActivity) requireActivity()).currentFragmentId = 10;

        TrackerUtils.logModule(getString(R.string.speed_limit_fragment));

        appUtils = new TrackerUtils(getActivity());

        TextView toolbarHeaderTitle = rootView.findViewById(R.id.textViewUserName);
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        ImageView imageViewSave = rootView.findViewById(R.id.imageViewSave);
        meterView = rootView.findViewById(R.id.meterView);
        speedLimitText = rootView.findViewById(R.id.textViewDisplay);
        meterArrow = rootView.findViewById(R.id.imageViewMeterArrow);
        meterNeedle = rootView.findViewById(R.id.imageViewMeterArrowOne);

        if (getArguments() != null) {

            // onBackPressed, posted to run after the transaction showing this screen, does not end
            // this method; the rest of the setup still runs on this view.
            if (getArguments().getString("memberID") == null) {
                rootView.post(() -> getActivity().onBackPressed());
            }

            LinearLayout linearNoData = rootView.findViewById(R.id.linearNoData);
            LinearLayout linearUserData = rootView.findViewById(R.id.linearUserData);

            // The member is looked up only for a non-empty memberID; otherwise neither panel's
            // visibility is changed here.
            if (TrackerUtils.isNotEmpty(getArguments().getString("memberID"))) {

                memberId = getArguments().getString("memberID");

                Member member = appUtils.settings.findMember(memberId);

                // An unknown member shows the no-data panel and leaves the meter as the layout set
                // it.
                if (member != null) {

                    linearNoData.setVisibility(View.GONE);
                    linearUserData.setVisibility(View.VISIBLE);

                    ImageView imageViewUser = rootView.findViewById(R.id.imageViewUser);

                    TextView textViewUserNameBottom = rootView.findViewById(R.id.textViewUserNameBottom);
                    textViewUserNameBottom.setText(member.memberName);

                    // The signature keyed on memberLastChangedProfile makes Glide's cache treat a
                    // changed profile as a new image.
                    Glide.with(getActivity())
                            .load(member.memberProfileUrl)
                            .apply(RequestOptions.placeholderOf(R.drawable.user_primary).signature(new ObjectKey(member.memberLastChangedProfile)))
                            .into(imageViewUser);

                    speedLimitText.setText(getString(R.string.speed_limit_text, member.memberSpeedLimit));
                    setSpeedLimit(member.memberSpeedLimit);

                } else {
                    linearNoData.setVisibility(View.VISIBLE);
                    linearUserData.setVisibility(View.GONE);
                }
            }

            try {
                toolbarHeaderTitle.setText(getString(R.string.user_speed_limit_title, getArguments().getString("memberName")));
            } catch (Exception ignored) {
            }
        }

        imageViewBack.setOnClickListener(v -> goBack(v));

        meterView.setInterpolator(new BounceInterpolator());

        // Touches on the meter drive onMeterTouch; the ClickableViewAccessibility suppression
        // covers this listener.
        meterView.setOnTouchListener((view, motionEvent) -> onMeterTouch(view, motionEvent));

        imageViewSave.setOnClickListener(v -> saveSpeedLimit(v));

        appUtils.loadBannerAd(getActivity(), rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden while in front and shown again on stop. requireNonNull throws if the activity has
        // no support action bar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).show();
    }
}
