/*
 * Stand-in for Google Mobile Ads' MediationRewardedVideoAdAdapter: ads are not part of this build.
 * The adapter type the rewarded-video listener's events name.
 */
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdAdapter {
}
