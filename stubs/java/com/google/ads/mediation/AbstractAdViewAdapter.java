/*
 * Stand-in for Google Mobile Ads' AbstractAdViewAdapter (com.google.ads.mediation): ads are not part
 * of this build. It holds the rewarded-video listener and ad that the old helper classes reach
 * through the static zza/zzb accessors.
 */
package com.google.ads.mediation;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public abstract class AbstractAdViewAdapter implements MediationRewardedVideoAdAdapter {
    private MediationRewardedVideoAdListener rewardedVideoAdListener;
    private RewardedVideoAd rewardedVideoAd;

    public static MediationRewardedVideoAdListener zza(AbstractAdViewAdapter adapter) {
        return adapter.rewardedVideoAdListener;
    }

    public static RewardedVideoAd zza(AbstractAdViewAdapter adapter, RewardedVideoAd ad) {
        adapter.rewardedVideoAd = ad;
        return ad;
    }

    public static RewardedVideoAd zzb(AbstractAdViewAdapter adapter) {
        return adapter.rewardedVideoAd;
    }
}
