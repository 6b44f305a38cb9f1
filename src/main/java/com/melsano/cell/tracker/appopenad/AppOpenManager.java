package com.melsano.cell.tracker.appopenad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.utils.TrackerUtils;

// When the ad is shown and the user returns to the app, a new ad is fetched
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    /**
     * Ad shows are shared through the static isShowingAd. Any caller that finds an ad already
     * showing gets its listener run immediately.
     */
    private static final String TAG = AppOpenManager.class.getSimpleName();
    private AppOpenAd appOpenAd = null;
    private static boolean isShowingAd = false;

    private final Application application;
    private Activity currentActivity;

    public interface AppOpenAdListener { void onFinished(); }

    /**
     * Registers for every activity's lifecycle and for process start. The latter triggers a show
     * attempt each time the app comes to the foreground.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks (this);
        ProcessLifecycleOwner.get ().getLifecycle ().addObserver (this);
    }

    /**
     * Drops the cached ad only when it is not on screen.
     */
    public void discardExpiredAd() {
        if(!isShowingAd &&  isAdAvailable()) {
            appOpenAd = null;
        }
    }
    /**
     * Load an ad if none is cached.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            // At most one ad is cached. A loaded but unshown ad is kept until shown or discarded.
            return;
        }
        /**
         *  Callback for the app open ad load result.
         */
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                super.onAdLoaded (ad);

                Log.d(TAG, "onAdLoaded");
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad (loadAdError);
                // On a load error appOpenAd stays null, so the next show attempt starts another
                // fetch.
                Log.d(TAG, "error in loading");
            }
        };
        AppOpenAd.load (application
                , application.getString(R.string.start_app_id)
                , TrackerUtils.buildAdRequest(), 1, loadCallback);
    }
    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return (appOpenAd != null);
    }

    /**
     * The listener may be null. When no ad can be shown it is called before returning. Otherwise
     * it runs from the dismiss path onAdDismissedFullScreenContent or the error path
     * onAdFailedToShowFullScreenContent.
     */
    public void showAdIfAvailable(final AppOpenAdListener listener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            if(listener != null) listener.onFinished();
            Log.d(TAG, "Can not show ad.");
            // Fetching here makes an ad likely to be ready for the next attempt.
            fetchAd();
            return;
        }
        Log.d(TAG, "Will show ad.");

        /**
         *  Called when fullscreen content is dismissed.
         */
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        // Both end paths clear the ad, reset the flag, notify the listener and
                        // refetch, so the next show uses a fresh ad.
                        isShowingAd = false;
                        if(listener!= null) listener.onFinished();
                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        AppOpenManager.this.appOpenAd = null;
                        isShowingAd = false;
                        if(listener!= null) listener.onFinished();
                        fetchAd();
                    }

                    /** Called when fullscreen content is shown. */
                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // currentActivity is null after the current activity is destroyed, until another starts.
        appOpenAd.show(currentActivity);
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the current activity itself is destroyed; a newer one stays current.
        if (currentActivity == activity) currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The no-op listener means nothing waits on this show.
        showAdIfAvailable( () -> { });
    }
}
