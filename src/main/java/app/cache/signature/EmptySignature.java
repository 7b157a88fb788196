package app.cache.signature;

import d.d.a.u.c_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Shared instance that adds no bytes to the digest, so every use of it hashes the same.
 */
public final class EmptySignature implements c_2 {
    public static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // Nothing to do.
    }
}
