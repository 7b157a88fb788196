/*
 * Stand-in for Google Play services' App Indexing entry point (com.google.android.gms.appindexing.AppIndex):
 * Play services cannot run here. API only names the app-indexing API handed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
