/*
 * Stand-in for Google Play services' Result (com.google.android.gms.common.api.Result): Play services
 * cannot run here. Anything a PendingResult delivers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
