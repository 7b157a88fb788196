/*
 * Encrypts and decrypts strings with a random 16-byte AES key that is kept in private
 * SharedPreferences only in RSA-wrapped, Base64 form, while the RSA pair lives in the Android
 * keystore under KEY_ALIAS. Both public methods first run ensureKeyPair, which creates the pair
 * and wrapped key when they are missing, or deletes and recreates both when either is unusable.
 * They then unwrap the AES key through getSecretKey. A failed cipher setup resets the keystore, so
 * the next call starts with fresh keys and earlier ciphertext can no longer be decrypted.
 */
package app.security;

import android.support.annotation.NonNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeystoreCipher {

    public static final String TAG = "d.e.a.b.o5.a";
    public static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    public static final String AES_TRANSFORMATION = "AES/ECB/PKCS7Padding";
    public static final String KEY_ALIAS = "cursususer";
    public static final String CHARSET_NAME = "UTF-8";
    public static final String RSA_ALGORITHM = "RSA";
    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static final String PREFS_NAME = "encryptedkeys";
    //Preference to store the "encrypted" secret key
    public static final String PREF_KEY = "encryptedkey";
    /**
     * Static, so every instance in the process shares this one monitor around deleting and
     * regenerating the key pair.
     */
    public static final Object LOCK = new Object();
    public final Context context;

    public KeystoreCipher(Context context) {
        this.context = context;
    }

    private void ensureKeyPair() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException, NoSuchPaddingException, InvalidKeyException {


        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_ALIAS)) {

            createKeyPair();

        } else {
            // An existing entry counts only if it returns a private key and the preference still
            // holds a non-empty wrapped key; a pair without its wrapped key could not decrypt
            // anything.
            boolean valid = false;


            // A NullPointerException or UnrecoverableKeyException from a damaged entry leaves
            // valid false, so the entry is rebuilt instead of the error reaching the caller.
            try {
                Key key = keyStore.getKey(KEY_ALIAS, null);

                if (key instanceof PrivateKey && !TextUtils.isEmpty(readEncryptedKey()))
                    valid = true;

            } catch (NullPointerException | UnrecoverableKeyException ignored) {
            }


            if (!valid) {

                synchronized (LOCK) {
                    // Deletion must come first: it also removes the preference, and
                    // storeEncryptedKey writes a new AES key only when none is stored, so without
                    // it a key wrapped with the old pair would be kept.
                    deleteKey(keyStore);
                    createKeyPair();
                }
            }

        }
    }

    private void createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, CertificateException, NoSuchPaddingException, KeyStoreException, InvalidKeyException, IOException {
        synchronized (LOCK) {
            generateKeyPair();
        }
    }

    /**
     * Used after a cipher setup failure; it removes the pair and the wrapped key, and the next
     * ensureKeyPair call recreates both.
     */
    private void resetKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        synchronized (LOCK) {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
            keyStore.load(null);
            deleteKey(keyStore);
        }
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences openPreferences() {

        return
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    }

    private String readEncryptedKey() {

        SharedPreferences prefs = openPreferences();

        return prefs.getString(PREF_KEY, null);
    }

    private void storeEncryptedKey() throws CertificateException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, KeyStoreException, IOException {
        SharedPreferences prefs = openPreferences();
        // Only writes when the preference is empty, so repeated calls keep the same AES key until
        // deleteKey clears it.
        if (prefs.getString(PREF_KEY, null) == null) {
            //generate a key for AES.
            byte[] secretKey = new byte[16];
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(secretKey);

            //encrypt the secretKey using RSA public key
            byte[] encryptedKey = rsaEncrypt(secretKey);

            //Base64 encode for storage in the preferences
            String base64EncodedValue = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so getSecretKey in this process sees the value straight away.
            prefs.edit().putString(PREF_KEY, base64EncodedValue).apply();

        }
    }


    /**
     * Reverses encrypt: the Base64 text is decoded, AES-decrypted with the unwrapped key and read
     * as UTF-8; a key setup failure resets the keystore and returns null, while damaged data fails
     * in doFinal.
     */
    public String decrypt(@NonNull String input)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            UnrecoverableEntryException, CertificateException, KeyStoreException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException {
        ensureKeyPair();
        byte[] encryptedData = Base64.decode(input, Base64.DEFAULT);
        byte[] encodedBytes;
        Cipher c;
        try {
            c = Cipher.getInstance(AES_TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, getSecretKey());
        } catch (InvalidKeyException | IOException e) {
            resetKeyStore();
            e.getLocalizedMessage();
            return null;
        }
        encodedBytes = c.doFinal(encryptedData);
        return new String(encodedBytes, CHARSET_NAME);
    }

    public String encrypt(@NonNull String input)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            UnrecoverableEntryException, CertificateException, KeyStoreException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException {

        ensureKeyPair();

        Cipher c = Cipher.getInstance(AES_TRANSFORMATION);
        try {
            c.init(Cipher.ENCRYPT_MODE, getSecretKey());
        } catch (InvalidKeyException | IOException | IllegalArgumentException e) {
            // Unlike decrypt, the failure is rethrown after the reset; IllegalArgumentException is
            // caught too because SecretKeySpec throws it for an empty key array.
            resetKeyStore();
            throw e;
        }
        // PKCS7 always pads, so "abc" (3 bytes) becomes one 16-byte block and a 16-byte input
        // becomes 32 bytes; 16 bytes then encode to 24 Base64 characters plus the line break the
        // DEFAULT flag adds.
        byte[] encodedBytes = c.doFinal(input.getBytes(CHARSET_NAME));
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
    }


    /**
     * Returns null when no wrapped key is stored; otherwise the Base64 text is decoded, unwrapped
     * with the keystore's private key into the original 16 bytes, and used as an AES-128 key.
     */
    private Key getSecretKey()
            throws CertificateException, NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, KeyStoreException,
            UnrecoverableEntryException, IOException {

        String encryptedKeyB64 = readEncryptedKey();
        if (TextUtils.isEmpty(encryptedKeyB64)) {
            return null;
        }
        byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
        byte[] key = rsaDecrypt(encryptedKey);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * commit writes synchronously, so the removal is on disk before a following generateKeyPair
     * stores the replacement.
     */
    private void deleteKey(KeyStore keyStore) throws KeyStoreException {
        keyStore.deleteEntry(KEY_ALIAS);
        // the stored AES key was wrapped with the deleted RSA key, so it has to go too
        openPreferences().edit().remove(PREF_KEY).commit();
    }

    //generate keypair in case there is none in the Keystore
    private void generateKeyPair() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, CertificateException, NoSuchPaddingException, KeyStoreException, InvalidKeyException, IOException {

        // The pair's self-signed certificate is valid from now until 30 years ahead, with a fixed
        // subject and serial number.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);


        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        // With the AndroidKeyStore provider the generated pair is saved under KEY_ALIAS, so the
        // returned KeyPair is not kept; later steps read the keys back from the keystore.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA_ALGORITHM, KEY_STORE_PROVIDER);
        generator.initialize(spec);
        generator.generateKeyPair();
        // Store the secret key encrypted with the generated public key in preferences
        storeEncryptedKey();

    }

    //asymmetric encryption method
    private byte[] rsaEncrypt(byte[] secret) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, NoSuchPaddingException, InvalidKeyException {

        // The public key comes from the certificate stored with the pair; RSA with PKCS#1 v1.5
        // padding takes at most the modulus size minus 11 bytes in one block, far more than the
        // 16-byte AES key.
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        keyStore.load(null);
        PublicKey publicKey = keyStore.getCertificate(KEY_ALIAS).getPublicKey();

        Cipher inputCipher = Cipher.getInstance(RSA_TRANSFORMATION);
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, inputCipher);
        cipherOutputStream.write(secret);
        // close() runs the cipher's final step, so reading the buffer before it would return no
        // ciphertext.
        cipherOutputStream.close();
        return outputStream.toByteArray();
    }

    private byte[] rsaDecrypt(byte[] encrypted)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableEntryException, NoSuchPaddingException, InvalidKeyException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        keyStore.load(null);
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, null);
        Cipher output = Cipher.getInstance(RSA_TRANSFORMATION);
        output.init(Cipher.DECRYPT_MODE, privateKey);

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encrypted), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        // Bytes are read one at a time until -1 and then copied from the boxed list into an array;
        // unwrapping a stored key gives back exactly 16 bytes.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }
        return bytes;
    }

}
