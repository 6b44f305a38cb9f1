// Stand-in for Google Mobile Ads (play-services-ads): AdLoader for native ads. A load delivers a
// native ad only when a test made its ad unit fill (AdsTestHook), with the texts given there.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * A load calls the listener only for a unit a test filled, posting a native ad whose icon is
 * always null; otherwise nothing is called. The context and native ad options are ignored.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final String[] texts = AdsTestHook.fillFor(adUnitId, adRequest);
        if (texts == null || listener == null) {
            return;
        }
        AdsTestHook.post(() -> listener.onNativeAdLoaded(new NativeAd() {
            @Override
            public String getHeadline() {
                return texts[0];
            }

            @Override
            public String getCallToAction() {
                return texts[1];
            }

            @Override
            public Image getIcon() {
                return null;
            }
        }));
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}
