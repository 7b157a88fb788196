/*
 * Stand-in for Google Play services' PendingResult: Play services cannot run here. The stand-in APIs
 * finish their work locally, so the result is already known and reaches the callback at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
