/*
 * Replaces the platform "AndroidKeyStore" provider with an in-memory one so key-generation code
 * runs under tests. install registers the provider; its Generator and Store classes are created by
 * class name and share one static map of key pairs. Generator must be initialized with a
 * KeyPairGeneratorSpec before generateKeyPair, because that spec supplies the alias. With no
 * alias, the put into the map fails and surfaces as an IllegalStateException. Store reads, lists
 * and deletes those pairs but refuses to import keys.
 */
package app.security;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test support: Robolectric has no "AndroidKeyStore" provider. install() registers one, as the
 * platform does at start, that keeps its RSA key pairs in memory (fresh for each test).
 */
public final class TestKeyStore {
    /**
     * Static so that every Generator and Store instance the provider creates sees the same pairs.
     */
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public static void install() {
        // Keys made by earlier tests are dropped, so each test starts empty.
        KEYS.clear();
        // Security.addProvider does nothing when a provider of the same name is already present,
        // so any earlier one is removed first.
        Security.removeProvider("AndroidKeyStore");
        // Provider's constructors are protected, hence the empty anonymous subclass.
        Provider provider = new Provider("AndroidKeyStore", "1.0", "in-memory Android keystore for tests") { };
        // Security creates these classes by name, which is why Generator and Store are public
        // static classes with default constructors.
        provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
        provider.put("KeyPairGenerator.RSA", Generator.class.getName());
        Security.addProvider(provider);
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Only KeyPairGeneratorSpec parameters are accepted. Any other type throws
            // ClassCastException.
            alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Naming SunRsaSign ensures the request never comes back to this provider's own
                // RSA entry.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                // Overwrites any earlier pair stored under the same alias.
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * Returns the private half, or null for an unknown alias.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivate() : null; }
        /**
         * Always returns one element. For an unknown alias that element is null.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return new Certificate[]{engineGetCertificate(alias)}; }
        @Override public Certificate engineGetCertificate(final String alias) {
            if (!KEYS.containsKey(alias)) { return null; }
            // A minimal certificate with an empty encoding whose verify methods do nothing. It is
            // only good for handing out the public key.
            return new Certificate("X.509") {
                @Override public byte[] getEncoded() { return new byte[0]; }
                @Override public void verify(PublicKey key) { }
                @Override public void verify(PublicKey key, String sigProvider) { }
                @Override public String toString() { return alias; }
                @Override public PublicKey getPublicKey() { return KEYS.get(alias).getPublic(); }
            };
        }
        /**
         * Reports the current time on every call, since no creation time is stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        /**
         * Keys can only enter through the generator. Imports of any kind throw.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load are no-ops, so the load call KeyStore needs before use succeeds with any
         * arguments.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
