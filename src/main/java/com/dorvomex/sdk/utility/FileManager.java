/*
 * Keeps files in a "mapvendor" folder inside the app's cache directory. dorvomexCacheDirectory
 * rebuilds that folder's File from the Context on every call and creates the folder if it is
 * missing. The other methods resolve relative paths against it: listFiles logs each entry's size
 * and age and then the native heap figures, urlForRelativePath turns an existing file into a file
 * URI, and writeStringToFile replaces a file's contents. Failures are logged and not thrown to the
 * caller.
 */
package com.dorvomex.sdk.utility;

import android.content.Context;
import android.os.Debug;

import com.dorvomex.sdk.configuration.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    public static final String DORVOMEX = "mapvendor";

    public Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public String[] fileNames() {
        return dorvomexCacheDirectory().list();
    }

    public List<String> listFiles() {
        List<String> filenames = new ArrayList<>();
        // Read once so every file's age is measured against the same instant. Integer division by
        // 60000 ms rounds down, so a file written 150000 ms ago shows as 2 minutes.
        long now = System.currentTimeMillis();
        Logger.debug("Files on phone:");
        for (File file : dorvomexCacheDirectory().listFiles()) {
            Logger.debug(String.format("    %-80s %-10s bytes %d minutes ago",
                    file.getName(),
                    file.length(),
                    ((now - file.lastModified()) / 60000)));
            filenames.add(file.getName());
        }
        displayMemoryUsage();

        return filenames;
    }

    public File dorvomexCacheDirectory() {
        File cacheDirectory = new File(context.getCacheDir(), File.separator + DORVOMEX);

        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        return cacheDirectory;
    }

    public String urlForRelativePath(String relativePath) {
        String result = null;
        try {
            File file = new File(dorvomexCacheDirectory(), File.separator + relativePath);
            // Null comes back both when the file is absent and when the check throws, so callers
            // cannot tell the two cases apart.
            if (file.exists()) {
                result = file.toURI().toString();
            }

        } catch (Throwable t) {
            Logger.debug("Unable to check if file " + relativePath + " exists: " + t.getMessage());
        }
        return result;
    }

    public static String displayMemoryUsage() {
        double nativeHeapSize = (double) Debug.getNativeHeapSize();
        double nativeHeapAllocatedSize = (double)Debug.getNativeHeapAllocatedSize();
        double nativeHeapFreeSize = (double)Debug.getNativeHeapFreeSize();
        // Each byte count is divided by 1024*1024 to give megabytes, so 52428800 bytes prints as
        // 50.00.
        String strDebug = String.format("    Total heap available: %.2f MB (%.2f allocated|%.2f free)",
                            nativeHeapSize/(1024*1024), nativeHeapAllocatedSize/(1024*1024), nativeHeapFreeSize/(1024*1024));
        Logger.debug(strDebug);
        return strDebug;
    }

    public void writeStringToFile(String relativePath, String content) {
        File file = new File(dorvomexCacheDirectory(), File.separator + relativePath);

        String filename = file.getAbsolutePath();
        try {
            // FileOutputStream truncates an existing file, so the new content replaces the old.
            // The bytes use the platform default charset, and an IOException is only logged.
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (IOException e) {
            Logger.error("Unable to write file " + filename + ": " + e.getMessage());
        }
    }
}
