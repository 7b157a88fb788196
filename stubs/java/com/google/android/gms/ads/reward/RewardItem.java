/*
 * Stand-in for Google Mobile Ads' RewardItem: ads are not part of this build. The reward a rewarded
 * video grants.
 */
package com.google.android.gms.ads.reward;

/**
 * Has none of the SDK's getType and getAmount.
 */
public interface RewardItem {
}
