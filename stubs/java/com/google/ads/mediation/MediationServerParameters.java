/*
 * Stand-in for the legacy Google Mobile Ads MediationServerParameters: ads are not part of this
 * build. The base type of a mediation adapter's server parameters.
 */
package com.google.ads.mediation;

public abstract class MediationServerParameters {
}
