// Stand-in for Google Mobile Ads (play-services-ads): MobileAds, the SDK setup.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * initialize only keeps the application context; no SDK starts.
 */
public class MobileAds {
    private static Context appContext;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null passed to setRequestConfiguration.");
        }
        requestConfiguration = configuration;
    }
}
