/*
 * Lists the map-pack tar files bundled in the app's "dorvomex" assets folder that match a
 * namespace pattern. It can open a named pack, or the pack whose name sorts last. findLatest scans
 * listPacks, and openLatest opens its result.
 */
package app.locus.maps;

import app.store.StringUtils;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Very simple helper to find the latest map pack.
public class MapPackFinder {
    public static final String TAG = "DorvoMexMapPackFinder";
    public final Pattern pattern;
    public final AssetManager assets;

    public static MapPackFinder create(Context ctx, String namespace) {
        return new MapPackFinder(ctx.getAssets(), namespace);
    }

    public MapPackFinder(AssetManager assets, String namespace) {
        this.assets = assets;
        // The namespace is inserted unquoted, so regex characters in it act as regex. After it,
        // the name needs a hyphen, then a run of digits, uppercase letters, hyphens or
        // backslashes, then any one character, then "tar".
        this.pattern = Pattern.compile("^" + namespace + "-([0-9A-Z\\\\-]+).tar" + "$");
    }

    // Open the map pack that sorts last as the latest.
    public InputStream openLatest() throws Exception {
        return assets.open(StringUtils.newBuilder("dorvomex")
                .append(File.separator)
                .append(findLatest()).toString());

    }

    public String findLatest() {
        String latest = null;

        for (String f: listPacks()) {
            // Uses plain string order, so between "m-2.tar" and "m-10.tar" the first wins. With no
            // packs the result stays null.
            if (latest == null || latest.compareTo(f) < 0) {
                latest = f;
            }
        }

        return latest;
    }

    public List<String> listPacks() {

        List<String> set = new ArrayList<>(1);

        try {
            // All map packs are expected in the "dorvomex" subfolder.
            String[] list = assets.list("dorvomex");

            for (String f: list) {
                if (pattern.matcher(f).find()) {
                    set.add(f);
                }
            }

        } catch (Exception ex) {
            ex.getMessage();
        }

        return set;
    }

    public InputStream openPack(String mapPackName) throws Exception {

        return assets.open(StringUtils.newBuilder("dorvomex")
                .append(File.separator)
                .append(mapPackName).toString());
    }
}
