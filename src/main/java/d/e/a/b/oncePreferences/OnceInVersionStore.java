/*
 * Records, per identifier in SharedPreferences, the app version in which something was last
 * marked, and tells whether that mark matches the current version. saveVersion writes the mark,
 * isShownInVersion compares it and remove clears it. Once the weakly held preferences have been
 * collected, all three do nothing, and isShownInVersion returns false.
 */
package d.e.a.b.oncePreferences;

import app.store.StringUtils;
import app.store.GrabPrefs;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class OnceInVersionStore {

    public WeakReference<SharedPreferences> preferencesRef;

    public static OnceInVersionStore create(SharedPreferences preferences) {
        OnceInVersionStore store = new OnceInVersionStore();
        store.preferencesRef = new WeakReference<>(preferences);

        return store;
    }

    private String key(String identifier) {
        // Keys are namespaced, so identifier "intro" maps to "OnceInVersionPreferences.intro".
        return String.format("OnceInVersionPreferences.%s", identifier);
    }

    public void remove(String identifier) {
        if(preferencesRef.get() == null) {
            return;
        }

        SharedPreferences.Editor editor = preferencesRef.get().edit();
        editor.remove(key(identifier));
        // apply() writes to disk asynchronously, but the in-memory preferences already show the
        // removal to a later isShownInVersion call.
        editor.apply();
    }

    public void saveVersion(String identifier) {
        if(preferencesRef.get() == null) {
            return;
        }

        SharedPreferences.Editor editor = preferencesRef.get().edit();
        GrabPrefs.putString(editor, key(identifier), currentVersion());
        editor.apply();
    }

    public boolean isShownInVersion(String identifier) {
        if(preferencesRef.get() == null) {
            return false;
        }

        // A missing key yields the empty default, which the next check reports as not shown.
        String savedVersion = preferencesRef.get().getString(key(identifier), "");

        if(StringUtils.isEmpty(savedVersion)) {
            return false;
        }

        // The comparison ignores case. A mark saved under a different version string gives false,
        // so the item counts as not shown again.
        return savedVersion.equalsIgnoreCase(currentVersion());
    }

    private String currentVersion() {
        return "1.1.33";
    }
}
