// Stand-in for Google Mobile Ads (play-services-ads): InterstitialAd. It loads only when a test
// made its ad unit fill, expires an hour after its load and stays on screen until a test ends it
// (AdsTestHook).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsTestHook;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;
    private final long loadedAt = SystemClock.uptimeMillis();

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        AdsTestHook.answerLoad(adUnitId, adRequest, loadCallback, new InterstitialAd() {
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        AdsTestHook.present(activity, shown, loadedAt, 3_600_000L, callback, null);
        shown = shown || activity != null;
    }
}
