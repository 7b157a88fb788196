/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services cannot run
 * here, so the stand-ins that need them throw this with ConnectionResult.SERVICE_MISSING.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
