/*
 * Stand-in for the legacy Google Mobile Ads AdRequest (com.google.ads): ads are not part of this
 * build. Only the Gender and ErrorCode types that the old mediation classes name.
 */
package com.google.ads;

public class AdRequest {
    public enum Gender { UNKNOWN, MALE, FEMALE }

    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
