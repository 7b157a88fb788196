/*
 * Stand-in for the legacy Google Mobile Ads MediationBannerAdapter: ads are not part of this build.
 * The type the old banner listener names.
 */
package com.google.ads.mediation;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
