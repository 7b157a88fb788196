/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd: ads are not part of this build. Only the ad
 * metadata the old helper class reads.
 */
package com.google.android.gms.ads.reward;

import android.os.Bundle;

public interface RewardedVideoAd {
    Bundle getAdMetadata();
}
