/*
 * Checks that SignatureCache hands out one cached Glide signature per app version and that
 * signatures with different values write different disk-cache digests.
 */
package app.cache.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide cache keys: one per app version, and digests that follow their values. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCacheTest {

    /**
     * Feeds a key's disk-cache bytes into SHA-256, so keys are compared by what Glide would
     * actually hash.
     */
    private static byte[] digest(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void oneSignaturePerAppVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears any signature cached by an earlier test, so the next call builds a fresh one from
        // this context.
        SignatureCache.clearCache();
        Key key = SignatureCache.getSignature(context);
        // The second call must return the same instance, not merely an equal one.
        assertSame(key, SignatureCache.getSignature(context));
        // the manifest's versionCode is 33
        assertEquals(new StringSignature("33"), key);
        assertArrayEquals(digest(new StringSignature("33")), digest(key));
        // Two versioned signatures that differ only in their last value must produce different
        // digests.
        assertNotEquals(digest(new VersionedSignature("a", 1L, 1)), digest(new VersionedSignature("a", 1L, 2)));
    }
}
