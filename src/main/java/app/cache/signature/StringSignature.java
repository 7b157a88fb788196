/*
 * A Glide cache Key that wraps one non-null string and feeds its UTF-8 bytes into the disk cache
 * digest. equals and hashCode use that same string, so equal strings give equal keys.
 */
package app.cache.signature;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringSignature implements Key {

	public final String value;

	public StringSignature(String value) {
		if (value == null) throw new NullPointerException("Signature cannot be null!");
		this.value = value;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
		digest.update(this.value.getBytes("UTF-8"));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Comparing exact classes keeps a subclass instance from ever equalling this type.
		if (obj == null || StringSignature.class != obj.getClass()) return false;

		StringSignature other = (StringSignature) obj;
		return this.value.equals(other.value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return "StringSignature{" + "signature='" + this.value + '\'' + '}';
	}
}
