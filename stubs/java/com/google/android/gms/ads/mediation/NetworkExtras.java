/*
 * Stand-in for Google Mobile Ads' NetworkExtras: ads are not part of this build. The marker type of
 * an ad network's extra parameters.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
