/*
 * Reports the SDK version and the local, server and format versions of the venue data, all as
 * strings.
 */
package com.dorvomex.sdk.maps.model;

/**
 * Versions of the map SDK and of the venue data.
 */
public interface Versions {
    String getSdkVersion();

    String getLocalVersion();

    String getServerVersion();

    String getFormatVersion();
}
