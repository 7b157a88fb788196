/*
 * Extracts a map-pack tar stream into a JsonFileCache's directory and reports the result through a
 * callback. The version is parsed from the pack's file name at construction, and needsUpdate
 * compares it with the version the cache reports. install posts its work to a Handler created with
 * this object, so extraction runs on the Looper of the thread that constructed the installer.
 */
package app.locus.maps;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

public class MapPackInstaller {

    public static final String TAG = "DorvoMexMapPack";
    /**
     * new Handler() binds to the constructing thread's Looper and throws if that thread has none.
     */
    public final Handler handler = new Handler();
    public final InputStream stream; // input stream, opened externally.
    public final String fileName;
    public final JsonFileCache cache;
    public final String version;

    public interface InstallCallback {
        public void onInstallFinished(boolean success, Exception ex);
    }

    public MapPackInstaller(JsonFileCache cache, String fileName, InputStream stream) {
        this.cache = cache;
        this.stream = stream;
        this.fileName = fileName;
        this.version = extractVersion(fileName);
    }

    /**
     * True when nothing is cached, or when the cached version sorts before this pack's version.
     */
    public boolean needsUpdate() {
        return this.cache.latestVersion() == null
                || this.cache.latestVersion().compareTo(getVersion()) < 0;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getVersion() {
        return this.version;
    }

    public void install(final InstallCallback complete) {

        Handler handler = this.handler;

        handler.post(new Runnable() {
            @Override
            public void run() {

                TarInputStream inputStream = null;

                try {

                    inputStream = new TarInputStream(new BufferedInputStream(stream));
                    while (true) {

                        TarEntry entry = inputStream.getNextEntry();
                        if (entry == null) {
                            break;
                        }

                        // Directory entries create nothing, so a file inside a folder needs that
                        // folder to exist already, or FileOutputStream throws and the install
                        // reports failure.
                        if (entry.isDirectory()) {
                            continue;
                        }

                        String name = entry.getName();
                        File output = new File(cache.getDirectory(), name);
                        // Canonical paths resolve ".." and symlinks, so an entry named "../x" is
                        // rejected before any byte of it is written.
                        if (!isWithinDirectory(cache.getDirectory(), output)) {
                            throw new IOException("Entry outside target directory: " + name);
                        }
                        FileOutputStream fos = new FileOutputStream(output);
                        // Copies only the current entry's bytes and closes fos, while the tar
                        // stream stays open for the next entry.
                        StreamUtils.copy(inputStream, fos);
                    }

                    complete.onInstallFinished(true, null);
                } catch (Exception ex) {
                    ex.toString();
                    // Files written before the failure stay in the cache.
                    complete.onInstallFinished(false, ex);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

    private static boolean isWithinDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "dorvomex2" from matching base
        // "dorvomex".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    // Extract the part of the tar file name between the first "-" and ".tar".
    public String extractVersion(String s) {
        int idx = s.indexOf("-");
        // For "maps-R7.tar" this gives "R7". A name without ".tar" makes substring throw.
        return s.substring(idx + 1, s.indexOf(".tar"));
    }
}
