/*
 * Holds the SDK settings in one mutable object reached through the static shared field. DorvoMex
 * replaces shared during initialization with an instance that Gson fills from config.json. The
 * class has a no-argument constructor, so keys missing from the JSON keep the initial values
 * below. Gson also skips the static shared field when reading the JSON.
 */
package com.dorvomex.sdk.configuration;

import com.dorvomex.sdk.maps.model.POICheckin;

import java.util.HashMap;

public class Configuration {

    /**
     * Replaced by DorvoMex during initialization. The assetsBase and accountId this instance
     * holds at that moment win over the values in config.json.
     */
    public static Configuration shared = new Configuration();

    public String sdkUrl = "file:///android_asset/dorvomex/js-sdk/android-sdk.html";
    public String assetsBase = "https://assets.dorvomex.com/accounts/";
    public String key;
    public String accountId = null;
    public String keyId;
    public String formatVersion = "v3";
    public String language;
    public POICheckin checkin;
    public boolean hours24format;
    public Boolean preparingAssets = false;
    public String[] positioningSupported = {"Beacons"};
    public boolean useMapWidgets = false;

    /**
     * Open-ended key/value settings. getExtra returns this same map, so changes made through it
     * alter the configuration itself.
     */
    public HashMap<String, Object> extra = new HashMap<String, Object>(10);

    public Configuration(){
    }

    /**
     * DorvoMex uses this when config.json is missing or cannot be parsed, so the account passed to
     * initialize still applies. Every other field keeps its default.
     */
    public Configuration(final String accountId){
        this.accountId = accountId;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getAssetsBase() {
        return assetsBase;
    }

    public void setAssetsBase(String assetsBase) {
        this.assetsBase = assetsBase;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public Boolean isPreparingAssets() {
        return preparingAssets;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public POICheckin getPOICheckin() {
        return checkin;
    }

    public void setPOICheckin(POICheckin checkin) {
        this.checkin = checkin;
    }

    /**
     * Returns the array itself, so writing into it changes this configuration.
     */
    public String[] getPositioningSupported() {
        return positioningSupported;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public void setHours24format(boolean hours24format) {
        this.hours24format = hours24format;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
