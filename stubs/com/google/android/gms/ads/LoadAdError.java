// Stand-in for Google Mobile Ads (play-services-ads): LoadAdError, why a load failed (the
// stand-in answers every load a test did not fill with code 3, no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
