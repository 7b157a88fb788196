package app.cache.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import d.d.a.u.c_2;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignatureCache {

	public static final ConcurrentHashMap<String, c_2> signatureCache = new ConcurrentHashMap<String, c_2>();

	/**
	 * Returns one shared signature per package name. If two threads miss at once, putIfAbsent
	 * keeps whichever value was stored first, so every caller receives the same instance.
	 */
	public static c_2 getSignature(Context context) {
		String packageName = context.getPackageName();
		c_2 key = SignatureCache.signatureCache.get(packageName);
		if (key == null) {
			key = SignatureCache.createSignature(context);
			c_2 oldKey = SignatureCache.signatureCache.putIfAbsent(packageName, key);
			if (oldKey != null) key = oldKey;
		}

		return key;
	}

	public static c_2 createSignature(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to a random value when the package info cannot be read.
		String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
		return new StringSignature(version);
	}

	/**
	 * Later calls build a new signature from the current package info.
	 */
	public static void clearCache() {
		SignatureCache.signatureCache.clear();
	}
}
