// Stand-in for Google Mobile Ads (play-services-ads): AdLoadCallback, the load result of a
// full-screen ad, answered by AdsTestHook.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
