// Stand-in for Google Mobile Ads (play-services-ads): not part of the real API. The test hook of
// the stand-in and the place where its loads and shows are decided. The stand-in never fills:
// a load succeeds only for an ad unit a test itself has called fill() for, and an ad on screen
// ends (with or without its reward) only when a test calls finishShowing(). The app never calls
// the public test methods here.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.HashMap;
import java.util.Map;

public final class AdsTestHook {

    /** Ad units a test made fill, each with the texts a native ad of that unit carries. */
    private static final Map<String, String[]> filledUnits = new HashMap<>();

    private static FullScreenContentCallback screenCallback;
    private static OnUserEarnedRewardListener screenReward;
    private static boolean onScreen;

    private AdsTestHook() {
    }

    /** Test only: from now on loads of this ad unit fill. */
    public static void fill(String adUnitId) {
        fill(adUnitId, null, null);
    }

    /** Test only: as fill(adUnitId); a native ad of this unit shows this headline and action. */
    public static void fill(String adUnitId, String headline, String callToAction) {
        filledUnits.put(adUnitId, new String[]{headline, callToAction});
    }

    /** Test only: no unit fills any more and nothing is on screen. */
    public static void reset() {
        filledUnits.clear();
        onScreen = false;
        screenCallback = null;
        screenReward = null;
    }

    /** Test only: whether a full-screen ad is on screen now. */
    public static boolean isShowing() {
        return onScreen;
    }

    /**
     * Test only: the user closes the ad on screen. A rewarded ad watched to the end gives its
     * reward first. Returns false when no ad is on screen.
     */
    public static boolean finishShowing(boolean watchedToEnd) {
        if (!onScreen) {
            return false;
        }
        FullScreenContentCallback callback = screenCallback;
        OnUserEarnedRewardListener reward = screenReward;
        onScreen = false;
        screenCallback = null;
        screenReward = null;
        if (watchedToEnd && reward != null) {
            reward.onUserEarnedReward(new RewardItem() {
            });
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
        return true;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Stand-in internal: the native texts of a unit that fills, or null when it does not fill. */
    public static String[] fillFor(String adUnitId, AdRequest request) {
        if (adUnitId == null || request == null) {
            throw new IllegalArgumentException("Ad unit id and request must not be null.");
        }
        return filledUnits.get(adUnitId);
    }

    /**
     * Stand-in internal: answers a load on the main thread, with the ad when the unit fills and
     * with a no-fill error otherwise.
     */
    public static <T> void answerLoad(String adUnitId, AdRequest request, AdLoadCallback<T> callback, T ad) {
        final boolean fills = fillFor(adUnitId, request) != null;
        post(() -> {
            if (fills) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    /**
     * Stand-in internal: puts a loaded full-screen ad on screen. Without an activity, after an
     * earlier show of the same ad, once the ad has expired (lifetime after its load, by the
     * uptime clock), or while another ad is on screen, the show fails.
     */
    public static void present(Activity activity, boolean alreadyShown, long loadedAt, long lifetime,
                               FullScreenContentCallback callback, OnUserEarnedRewardListener reward) {
        final String failure = activity == null ? "The activity is null."
                : alreadyShown ? "The ad has already been shown."
                : SystemClock.uptimeMillis() - loadedAt >= lifetime ? "The ad has expired."
                : onScreen ? "Another ad is showing." : null;
        if (failure == null) {
            onScreen = true;
            screenCallback = callback;
            screenReward = reward;
        }
        post(() -> {
            if (callback == null) {
                return;
            }
            if (failure != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(failure.equals("Another ad is showing.") ? 3 : 1, failure, "com.google.android.gms.ads"));
            } else {
                callback.onAdShowedFullScreenContent();
            }
        });
    }
}
