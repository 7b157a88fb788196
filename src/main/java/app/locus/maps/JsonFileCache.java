/*
 * Reads JSON files from a flat cache folder and finds an asset version recorded in the current
 * account's index file. Every name goes through toFileSafeName before it touches disk, so nested
 * names land as single files in the cache folder. Reading runs loadJson, then parseJsonFile, then
 * readFileText, and each step yields null when the file is absent, unreadable or not valid JSON.
 * latestVersion sits on top and reads the index located by indexPath and currentAccountId.
 */
package app.locus.maps;

import app.store.StringUtils;
import android.content.Context;

import com.dorvomex.sdk.configuration.Configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonFileCache {
    public static final String CACHE_FOLDER = "dorvomex";
    public static final String CACHE_TAG = "DorvoMexCache";
    public final File directory;

    public JsonFileCache(File fsRef) {
        this.directory = fsRef;
        // The directory and any missing parents are created only when it does not exist yet.
        if (!fsRef.exists()) {
            this.directory.mkdirs();
        }
    }

    public boolean hasEntry(String filename) {
        return new File(pathFor(filename)).exists();
    }

    public String pathFor(String filename) {
        return new StringBuilder()
                .append(this.directory.getAbsolutePath())
                .append(File.separator)
                .append(toFileSafeName(filename))
                .toString();
    }

    public static JsonFileCache fromContext(Context ctx) {
        return fromDirectory(new File(ctx.getCacheDir(), StringUtils.concat(new StringBuilder(), File.separator, CACHE_FOLDER)));
    }

    public static JsonFileCache fromDirectory(File f) {
        return new JsonFileCache(f);
    }

    public static String toFileSafeName(String filename) {
        // Every "/" becomes "-", so "accounts/A1/v2.json" maps to the single file
        // "accounts-A1-v2.json" directly under the directory.
        return filename.replaceAll("/", "-");
    }

    public File getDirectory() {
        return this.directory;
    }

    public JSONObject loadJson(String path) {
        return parseJsonFile(pathFor(path));
    }

    public String latestVersion() {
        String sampleVersion = null;
        // A missing "assetVersion" key or a non-object entry ends the scan early, and whatever was
        // found so far is returned, possibly null.
        try {
            JSONObject index = loadIndex();

            if (index == null) {
                return null;
            }

            Iterator<String> accounts = index.keys();

            while (accounts.hasNext()) {
                String accountId = accounts.next();
                JSONObject accountIndex = index.getJSONObject(accountId);
                String version = accountIndex.getString("assetVersion");
                String normalized = version.replaceAll(":", "-");

                // Keeps the value that sorts first in string order, so versions "B2" and "A9"
                // yield "A9". Colons were replaced above, so "A:1" compares as "A-1".
                if (sampleVersion == null || sampleVersion.compareTo(normalized) > 0) {
                    sampleVersion = normalized;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return sampleVersion;
    }

    public JSONObject loadIndex() {
        return loadJson(indexPath());
    }

    public String indexPath() {
        // The result is resolved through pathFor, so on Android, where the separator is "/",
        // account "A1" reads accounts-A1-v2.json in the cache directory.
        return StringUtils.concat(StringUtils.newBuilder("accounts").append(File.separator).append(currentAccountId()), File.separator, "v2.json");
    }

    private String readFileText(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            baos = new ByteArrayOutputStream();
            int read;
            byte[] buff = new byte[2048];
            while ((read = bis.read(buff)) != -1) {
                baos.write(buff, 0, read);
            }
            baos.flush();
            // Decodes the bytes with the platform default charset.
            return baos.toString();
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }

    private JSONObject parseJsonFile(String path) {
        String text = readFileText(path);

        if (text == null) {
            return null;
        }

        try {
            // A top-level value that is not an object, such as an array, throws
            // ClassCastException, which this catch does not handle.
            return (JSONObject) new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String currentAccountId() {
        Configuration configuration = Configuration.shared;

        if (configuration == null) {
            // Used when no shared Configuration exists yet, so indexPath still yields a path.
            return "ACCOUNT_ID_PLACEHOLDER";
        }

        return configuration.getAccountId();
    }
}
