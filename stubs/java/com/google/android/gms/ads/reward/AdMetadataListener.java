/*
 * Stand-in for Google Mobile Ads' AdMetadataListener: ads are not part of this build. Told when a
 * rewarded ad's metadata changes.
 */
package com.google.android.gms.ads.reward;

public abstract class AdMetadataListener {
    public void onAdMetadataChanged() {
    }
}
