/*
 * Stand-in for Google Mobile Ads' MediationRewardedVideoAdListener: ads are not part of this build.
 * The events a rewarded-video adapter reports to the ad network (zzc: the ad's metadata).
 */
package com.google.android.gms.ads.reward.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.reward.RewardItem;

public interface MediationRewardedVideoAdListener {
    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);

    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void onVideoCompleted(MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    void zzc(Bundle bundle);
}
