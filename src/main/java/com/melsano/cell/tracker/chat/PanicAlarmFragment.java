/*
 * Runs the panic alarm screen: a countdown that, unless cancelled, sends an alarm with the user's
 * last location to the stored members. After sending, it shows a waiting screen with an animated
 * image and an optional looping siren. onCreateView shows the countdown layout and posts
 * startCountdown half a second later; either the timer finishing or Send Now calls sendPanicAlarm.
 * The handler, pending runnable, timer and sound pool are shared fields, so the buttons and
 * onDestroyView can stop whatever is running. The support action bar is hidden while the screen is
 * resumed and shown again when it stops.
 */
package com.melsano.cell.tracker.chat;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.Member;
import dbmodel.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PanicAlarmFragment extends Fragment {
    private LinearLayout beforeContainer;
    private LinearLayout afterContainer;
    private ImageView gifImage;
    private TrackerUtils utils;

    /**
     * Created only when an alarm is sent with the siren box checked; it stays null otherwise,
     * which the release paths check for.
     */
    private SoundPool soundPool;
    /**
     * Holds the id returned by SoundPool.load, which both playback and stop use.
     */
    private int sirenStreamId;
    /**
     * Set to the music stream's maximum volume when the siren is set up.
     */
    private float sirenVolume;

    private Handler handler;
    /**
     * Kept so the delayed countdown start can be removed before it runs.
     */
    private Runnable startRunnable;

    private CountDownTimer countDownTimer;
    private View rootView;
    private CheckBox sirenCheckBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where the host's menu is cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_panic_alarm, container, false);
        // set panic alarm is now opened
        ((MainActivity) requireActivity()).currentFragmentId = 2;
        // save log
        TrackerUtils.logModule("Panic Alarm Fragment");
        // utils
        utils = new TrackerUtils(getActivity());
        // init views
        TextView titleText = rootView.findViewById(R.id.textViewTitle);

        final SpannableString titleSpan = new
                SpannableString(getString(R.string.sending_panic_alarm_in));
        // Colors the characters from index 8 up to 20 of the title; setSpan throws if the string
        // is shorter than 20 characters.
        titleSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)), 8, 20, 0);
        titleText.setText(titleSpan);

        TextView contentText = rootView.findViewById(R.id.textViewTime);
        sirenCheckBox = rootView.findViewById(R.id.checkBoxSiren);
        Button cancelBtn = rootView.findViewById(R.id.buttonCancel);
        Button sendBtn = rootView.findViewById(R.id.buttonSendNow);
        ImageView stopSirenBtn = rootView.findViewById(R.id.imageViewClose);
        afterContainer = rootView.findViewById(R.id.linearAfter);
        beforeContainer = rootView.findViewById(R.id.linearBefore);
        // gif image
        gifImage = rootView.findViewById(R.id.imageGif);
        Glide.with(getActivity())
                .asGif()
                .load(R.drawable.panic)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .into(gifImage);

        // The countdown layout is shown first; sendPanicAlarm swaps in the other one.
        beforeContainer.setVisibility(View.VISIBLE);
        afterContainer.setVisibility(View.GONE);

        // init rotation
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());

        // set timer
        final int[] seconds = new int[]{utils.settings.getPanicAlarmCancelTime()};
        // Both values come from the stored cancel time; for 30, the label starts at "30" and the
        // timer runs for 30000 ms. The seconds value sits in a one-element array so the timer
        // callback can lower it from inside an anonymous class.
        final int milliseconds = utils.settings.getPanicAlarmCancelTime() * 1000;
        // set initial value
        contentText.setText(String.valueOf(seconds[0]));
        // main thread handler
        handler = new Handler(Looper.getMainLooper());
        // start timer after half second delay
        startRunnable = () -> startCountdown(milliseconds, seconds, contentText);
        // The countdown starts 500 ms after the view is built, not at once.
        handler.postDelayed(startRunnable, 500);

        cancelBtn.setOnClickListener(v -> onCancelClicked(v));
        stopSirenBtn.setOnClickListener(v -> onStopSirenClicked(v));
        sendBtn.setOnClickListener(v -> onSendNowClicked(v));
        return rootView;
    }

    private void onSendNowClicked(View v) {
        if (handler != null) {
            // Removing the pending start and cancelling the timer keep a later onFinish from
            // sending the alarm a second time.
            handler.removeCallbacks(startRunnable);
            handler = null;
            startRunnable = null;
        }
        if (countDownTimer != null) {
            // cancel countdown
            countDownTimer.cancel();
        }

        // send alarm now
        sendPanicAlarm();
    }

    /**
     * Stops the countdown before leaving, so no alarm is sent after the screen closes; exceptions,
     * such as from a null activity, are dropped.
     */
    private void onCancelClicked(View view) {
        try {
            // cancel timer
            cancelCountdown();
            // go back
            getActivity().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Releases the siren and leaves the screen; after release the pool cannot be used again.
     */
    private void onStopSirenClicked(View v) {
        try {
            // stop siren
            releaseSiren();
            // go back
            getActivity().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    private void startCountdown(int milliseconds, int[] seconds, TextView contentText) {
        // The timer ticks every 1100 ms, and each tick lowers the shown count by one; onFinish
        // fires once the full duration has passed and sends the alarm.
        countDownTimer = new CountDownTimer(milliseconds, 1100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // update time
                seconds[0] = seconds[0] - 1;
                contentText.setText(formatTime(seconds[0]));
            }

            @Override
            public void onFinish() {
                // send panic alarm
                sendPanicAlarm();
            }
        }.start();
    }

    private void releaseSiren() {
        if (soundPool != null) {
            try {
                soundPool.stop(sirenStreamId);
                soundPool.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void onSirenLoaded(SoundPool pool, int sampleId, int status) {
        // Plays the loaded sample at the stored volume on both channels, with priority 1, looping
        // without end (-1) at normal rate; it runs in the load-complete callback because load
        // returns before the sound is ready.
        pool.play(sirenStreamId, sirenVolume, sirenVolume, 1, -1, 1.0f);
    }

    private void sendPanicAlarm() {
        // When offline, nothing changes on screen and only the message is shown.
        if (utils.isNetworkAvailable()) {
            // request ad
            utils.loadNativeAd(getActivity(), rootView, 3);
            User user = utils.settings.findUser();
            // Without a stored user the call does nothing.
            if (user != null) {
                beforeContainer.setVisibility(View.GONE);
                afterContainer.setVisibility(View.VISIBLE);
                gifImage.setVisibility(View.VISIBLE);

                // init and play siren
                if (sirenCheckBox.isChecked()) {
                    // The siren uses the music stream, and the volume keys are pointed at that
                    // stream while this activity is shown.
                    AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
                    sirenVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
                    soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();

                    soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onSirenLoaded(pool, sampleId, status));
                    // Loading is asynchronous; playback starts in onSirenLoaded.
                    sirenStreamId = soundPool.load(getActivity(), R.raw.siren, 1);
                }

                HashMap<String, String> map = new HashMap<>();
                List<Member> memberList = utils.settings.listMembers();
                // With no members the request is skipped, even though the waiting screen and siren
                // are already on.
                if (memberList != null && memberList.size() > 0) {
                    StringBuilder idBuilder = new StringBuilder();
                    // Joins member ids with commas and no trailing comma; for example, members
                    // "a", "b" and "c" give "a,b,c".
                    for (int i = 0; i < memberList.size(); i++) {
                        if (idBuilder.length() > 0) {
                            idBuilder.append(",");
                        }
                        idBuilder.append(memberList.get(i).memberId);
                    }
                    // The joined member ids go under "userID", and the user's own appUID goes
                    // under "memberID".
                    map.put("userID", idBuilder.toString());
                    // panic alarm
                    map.put("memberID", user.appUID);
                    // last latitude
                    map.put("latitude", String.valueOf(user.userLastLatitude));
                    // last longitude
                    map.put("longitude", String.valueOf(user.userLastLongitude));
                    // type 2
                    map.put("notificationType", String.valueOf(2));

                    // A delivery that fails, by the network or an error status, is told to the user
                    // while this screen is shown.
                    FamilyLocatorApplication.apiService.notifications(utils.hashKey, map, new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            // A non-2xx response is wrapped in an HttpException and handed to
                            // onFailure, so both kinds of failure share one message; successful
                            // responses need no further action.
                            if (!response.isSuccessful()) onFailure(call, new retrofit2.HttpException(response));
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            // isAdded guards requireActivity and getString, which throw once the
                            // fragment is detached.
                            if (isAdded()) utils.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                        }
                    });
                }
            }
        } else {
            // no internet
            utils.showSnackbar(requireActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Values up to 60 are shown as plain numbers, and larger ones as zero-padded minutes and
     * seconds: 75 gives min 1 and sec 15, so "01 : 15"; 65 gives "01 : 05"; 60 stays "60".
     */
    private String formatTime(int time) {
        String timeStr = "";
        if (time > 10) {
            if (time > 60) {
                int min = time / 60;
                int sec = time - (min * 60);
                String secStr;
                if (sec >= 10) {
                    secStr = String.valueOf(sec);
                } else {
                    secStr = "0" + String.valueOf(sec);
                }
                timeStr = "0" + min + " : " + secStr;
            } else {
                timeStr = "" + String.valueOf(time);
            }
        } else {
            timeStr = "" + String.valueOf(time);
        }
        return timeStr;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clean handler
        if (handler != null) {
            // Leaving the screen clears the pending start, stops the countdown so no alarm is sent
            // afterwards, and frees the siren; each step is skipped when its object was never
            // created.
            handler.removeCallbacks(startRunnable);
            handler = null;
            startRunnable = null;
        }
        // cancel countdown
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception ignored) {
            }
        }
        // stop siren
        if (soundPool != null) {
            try {
                soundPool.stop(sirenStreamId);
                soundPool.release();
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all items so the host's menu does not show on this screen.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws if the activity has no support action bar; onStop shows the bar
        // again.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).show();
    }
}
