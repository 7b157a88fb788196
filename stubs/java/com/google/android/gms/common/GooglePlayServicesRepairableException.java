/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services cannot run
 * here; a missing service is never repairable, so nothing throws this.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
