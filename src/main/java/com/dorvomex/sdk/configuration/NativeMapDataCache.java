/*
 * Stores map data sent from JavaScript as files in the SDK cache directory and reports which venue
 * versions are stored. Script files are named
 * accounts-accountId-venueId-version-formatVersion-fileName, and venue lists
 * accounts-accountId-formatVersion.js. availableVersionsOfVenue parses script names back, groups
 * them into VersionInfo entries and serializes them with a custom Gson adapter. Both save methods
 * write only after isInsideCacheDirectory confirms that the built name resolves inside the cache
 * directory.
 */
package com.dorvomex.sdk.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.utility.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeMapDataCache {

    // Remove these from serialization for Gson
    public final transient JavaScriptProxyObject javaScriptProxyObject;
    public final transient FileManager fileManager;

    public NativeMapDataCache(final JavaScriptEnvironment javaScriptEnvironment){
        this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeMapDataCache", new Object[0]);
        // Needs DorvoMex.initialize to have run, since it reads DorvoMex.shared.context.
        this.fileManager = new FileManager(DorvoMex.shared.context);
    }

    public String getUuid() {
        return javaScriptProxyObject.uuid;
    }

    public void saveScriptToPhone(final String accountId, final String formatVersion, final String version, final String venueId, final String fileName, final String content) {
        fileManager.listFiles();
        final String cacheFileName = String.format("accounts-%s-%s-%s-%s-%s", accountId, venueId, version, formatVersion, fileName);
        if (!isInsideCacheDirectory(cacheFileName)) {
            Logger.warning(Logger.LogTopicLoading, "Refusing to write cache file outside the cache directory: " + cacheFileName);
            return;
        }
        fileManager.writeStringToFile(cacheFileName, content);
    }

    /**
     * Canonical paths resolve '..' and symbolic links, and the target must then lie strictly below
     * the base. The base itself and any IOException count as outside. Example: fileName "/../../x"
     * builds accounts-…-/../../x, which resolves to the cache directory's parent and is refused.
     */
    private boolean isInsideCacheDirectory(final String relativePath) {
        try {
            final File base = fileManager.dorvomexCacheDirectory().getCanonicalFile();
            final File target = new File(base, relativePath).getCanonicalFile();
            // The appended separator stops a sibling directory whose name merely begins with the
            // base name from passing.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String urlForVenueListOnPhone(final String accountId, final String formatVersion) {
        // Uses the same name as saveVenueListToPhone, so both agree on where a venue list lives.
        final String cacheFileName = String.format("accounts-%s-%s.js", accountId, formatVersion);
        return new Gson().toJson(fileManager.urlForRelativePath(cacheFileName));
    }

    public void saveVenueListToPhone(final String accountId, final String formatVersion, final String content) {
        fileManager.listFiles();
        final String cacheFileName = String.format("accounts-%s-%s.js", accountId, formatVersion);
        if (!isInsideCacheDirectory(cacheFileName)) {
            Logger.warning(Logger.LogTopicLoading, "Refusing to write cache file outside the cache directory: " + cacheFileName);
            return;
        }
        fileManager.writeStringToFile(cacheFileName, content);
    }

    private boolean isFileForVersion(final String aFileName) {
        convertFileNameToVersionInfo(aFileName);
        return true;
    }

    // prefix-accountId-venueId-version-formatVersion-fileName
    private VersionInfo convertFileNameToVersionInfo(final String fileName) {
        // The groups are: a prefix without hyphens; an account id of A1 plus 12 uppercase letters
        // or digits; a venue id of letters only; a version; and a format version of v and digits,
        // followed by '-' and the rest. The greedy version group takes the rightmost split that
        // still fits. For example, accounts-A1ABCDEFGHIJKL-lobby-12-v3-map.js gives version 12 and
        // format v3. Venue-list names have no venue part and do not match.
        final String matchString = "^"+String.format("%s-%s-%s-%s-%s-.*$", "([^-]*)", "(A1[0-9A-Z]{12})", "([a-zA-Z]+)", "(.*)", "([v0-9]+)");
        final Pattern pattern = Pattern.compile(matchString);
        final Matcher matcher = pattern.matcher(fileName);
        VersionInfo versionInfo = null;
        if (matcher.find()){
            final String prefix = matcher.group(1);
            final String accountId = matcher.group(2);
            final String venueId = matcher.group(3);
            final String version = matcher.group(4);
            final String formatVersion = matcher.group(5);
            versionInfo = new VersionInfo(accountId, formatVersion, version, venueId);
            // The cache directory URI followed by the file name up to and including the '-' before
            // the file part.
            final String rootUrl = String.format("%s%s-%s-%s-%s-%s-", fileManager.dorvomexCacheDirectory().toURI().toString(), prefix, accountId, venueId, version, formatVersion);
            versionInfo.rootUrl = rootUrl;
        }
        // Null when the name does not match. availableVersionsOfVenue skips such files.
        return versionInfo;
    }

    /**
     * Matching ignores case. Entries are keyed by VersionInfo.id, so each stored version of the
     * venue becomes one entry listing all its files. Order follows HashMap iteration and is
     * unspecified. No match gives [].
     */
    public String availableVersionsOfVenue(final String accountId, final String formatVersion, final String venueId) {
        final HashMap<String, VersionInfo> map = new HashMap<String, VersionInfo>();
        for (String fileName : fileManager.fileNames()){
            final VersionInfo versionInfo = convertFileNameToVersionInfo(fileName);
            if (versionInfo == null) continue;
            // Filter on account, format version, and venueId only, regardless of version
            if (versionInfo.accountId.equalsIgnoreCase(accountId) && versionInfo.formatVersion.equalsIgnoreCase(formatVersion) && versionInfo.venueId.equalsIgnoreCase(venueId)){
                if (!map.containsKey(versionInfo.id)){
                    map.put(versionInfo.id, versionInfo);
                }
                // Built from the directory's File string and '/', whereas rootUrl uses the
                // directory's URI.
                final String fullPath = "file:"+fileManager.dorvomexCacheDirectory()+"/"+fileName;
                map.get(versionInfo.id).filesOnPhone.add(fullPath);
            }
        }
        // Convert the results to Json format for the senders
        final Collection<VersionInfo> collection = map.values();
        final VersionInfo[] versionInfos = collection.toArray(new VersionInfo[map.size()]);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(VersionInfo[].class, new VersionInfo.VersionInfoArrayDeserializer());
        final Gson gson = gsonBuilder.create();
        final String result = gson.toJson(versionInfos, VersionInfo[].class);
        return result;
    }

    public static class VersionInfo {
        public String rootUrl;
        public List <String> filesOnPhone = new ArrayList<>();
        public String accountId;
        public String id;
        public String formatVersion;
        public String venueId;
        public String version;

        /**
         * Writes accountId, formatVersion, venueId, version, rootUrl and the filesOnPhone strings
         * for each entry, leaving out id. read always throws, so this adapter only serializes.
         */
        public static class VersionInfoArrayDeserializer extends TypeAdapter<VersionInfo[]> {

            @Override
            public VersionInfo[] read(JsonReader in) throws IOException {
                throw new IOException("Shouldn't get here");
            }

            @Override
            public void write(JsonWriter writer, VersionInfo[] versionInfos) throws IOException {
                writer.beginArray();
                for (VersionInfo versionInfo : versionInfos) {
                    writer.beginObject();
                    writer.name("accountId").value(versionInfo.accountId);
                    writer.name("formatVersion").value(versionInfo.formatVersion);
                    writer.name("venueId").value(versionInfo.venueId);
                    writer.name("version").value(versionInfo.version);
                    writer.name("rootUrl").value(versionInfo.rootUrl);
                    writer.name("filesOnPhone");
                    writer.beginArray();
                    for (String file : versionInfo.filesOnPhone){
                        writer.value(file);
                    }
                    writer.endArray();
                    writer.endObject();
                }
                writer.endArray();
            }

        }

        public VersionInfo() {
        }

        public VersionInfo(String accountId, String formatVersion, String version, String venueId) {
            this.accountId = accountId;
            this.formatVersion = formatVersion;
            this.version = version;
            this.venueId = venueId;
            // id joins the four parts with '|' and is the only basis of equals and hashCode.
            // Entries with the same account, format, version and venue are therefore equal.
            this.id = accountId + "|" + formatVersion + "|" + version + "|" + venueId;
        }

        @Override
        public boolean equals(final Object arg){
            return (arg instanceof VersionInfo) && (((VersionInfo)arg).id.equals(this.id));
        }

        @Override
        public int hashCode(){
            return id.hashCode();
        }
    }

}
