/*
 * Gives each package name one Glide signature Key, built from the installed app's version code,
 * and keeps it in a concurrent map for reuse. getSignature reads the map, builds a key on a miss,
 * and lets putIfAbsent choose one winner when threads race. clearCache empties the map, so the
 * next call builds a new key.
 */
package app.cache.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignatureCache {

	public static final ConcurrentHashMap<String, Key> signatureCache = new ConcurrentHashMap<String, Key>();

	public static Key getSignature(Context context) {
		String packageName = context.getPackageName();
		Key key = SignatureCache.signatureCache.get(packageName);
		if (key == null) {
			key = SignatureCache.createSignature(context);
			// If another thread stored a key first, that key is returned instead, so every caller
			// shares one instance.
			Key oldKey = SignatureCache.signatureCache.putIfAbsent(packageName, key);
			if (oldKey != null) key = oldKey;
		}

		return key;
	}

	public static Key createSignature(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to a random value when the package info cannot be read.
		String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
		// For example, a versionCode of 33 yields StringSignature("33"), so cached images are
		// keyed to the app version.
		return new StringSignature(version);
	}

	public static void clearCache() {
		SignatureCache.signatureCache.clear();
	}
}
