/*
 * Stand-in for Google Play services' Status: Play services cannot run here. A status code (0 =
 * success).
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** No status carries a message here. */
    public String getStatusMessage() {
        return null;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
