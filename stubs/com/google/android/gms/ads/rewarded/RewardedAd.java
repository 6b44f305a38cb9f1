// Stand-in for Google Mobile Ads (play-services-ads): RewardedAd. It loads only when a test made
// its ad unit fill, expires an hour after its load and rewards only when a test ends it as
// watched to the end (AdsTestHook).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsTestHook;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;
    private final long loadedAt = SystemClock.uptimeMillis();

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        AdsTestHook.answerLoad(adUnitId, adRequest, loadCallback, new RewardedAd() {
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdsTestHook.present(activity, shown, loadedAt, 3_600_000L, callback, rewardListener);
        shown = shown || activity != null;
    }
}
