/*
 * A Glide cache Key built from a string, a timestamp and a version. The digest receives the two
 * numbers as 12 big-endian bytes, then the string's UTF-8 bytes. equals and hashCode use the same
 * three fields.
 */
package app.cache.signature;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VersionedSignature implements Key {

	public final String value;
	public final long timestamp;
	public final int version;

	public VersionedSignature(String value, long timestamp, int version) {
		this.value = value;
		this.timestamp = timestamp;
		this.version = version;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
		// 8 bytes for the timestamp plus 4 bytes for the version
		digest.update(ByteBuffer.allocate(12).putLong(this.timestamp).putInt(this.version).array());
		// Unlike equals and hashCode, this step needs a non-null value.
		digest.update(this.value.getBytes("UTF-8"));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || VersionedSignature.class != obj.getClass()) return false;

		VersionedSignature other = (VersionedSignature) obj;
		// All three fields must match; these are the same fields that updateDiskCacheKey feeds into the digest.
		if (this.timestamp != other.timestamp) return false;
		if (this.version != other.version) return false;
		// Two null values count as equal here.
		if (this.value != null ? !this.value.equals(other.value) : other.value != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = this.value != null ? this.value.hashCode() : 0;
		// Folds the 64-bit timestamp to 32 bits by XOR-ing its high and low halves, as
		// Long.hashCode does.
		result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
		// Each field is mixed in with the usual multiply-by-31 step, so the field order changes
		// the result.
		result = 31 * result + this.version;
		return result;
	}
}
