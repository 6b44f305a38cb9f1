// Stand-in for Google Mobile Ads (play-services-ads): AppOpenAd. It loads only when a test made
// its ad unit fill, and stays on screen until a test ends it (AdsTestHook).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsTestHook;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class AppOpenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        AdsTestHook.answerLoad(adUnitId, adRequest, loadCallback, new AppOpenAd() {
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        AdsTestHook.present(activity, shown, callback, null);
        shown = shown || activity != null;
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
