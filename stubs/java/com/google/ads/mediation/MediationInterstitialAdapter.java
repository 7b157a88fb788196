/*
 * Stand-in for the legacy Google Mobile Ads MediationInterstitialAdapter: ads are not part of this
 * build. The type the old interstitial listener names.
 */
package com.google.ads.mediation;

public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
