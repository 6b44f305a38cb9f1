// Stand-in for Google Mobile Ads (play-services-ads): RewardItem, the reward a rewarded ad gives
// (its amount and type are not read here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
