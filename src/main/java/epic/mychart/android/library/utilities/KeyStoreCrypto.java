/*
 * Manages RSA key pairs kept in the Android keystore: it creates them under an alias, encrypts
 * with the public half, and decrypts with the private half, either directly or through a cipher
 * prepared for biometric login. Two static fields cache the KeyStore and KeyPairGenerator
 * instances. Each method that reads keys goes through getKeyStore and calls load(null) before
 * touching entries. Every cipher uses the same RSA/ECB/OAEP SHA-256 transformation that
 * createKeyPair authorises for its keys. Checked exceptions are wrapped in RuntimeException with
 * the alias in the message; key invalidation in getBiometricLoginCipher is rethrown instead.
 */
package epic.mychart.android.library.utilities;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class KeyStoreCrypto {

    /**
     * Created lazily by createKeyPairGenerator and reused; it is initialised again with a new spec
     * for each key created.
     */
    private static KeyPairGenerator keyPairGenerator = null;
    /**
     * Created lazily by getKeyStore; methods reassign it from getKeyStore and reload it before
     * each use.
     */
    private static KeyStore keyStore = null;

    /**
     * Generates a 2048-bit RSA pair under alias, or does nothing if the alias already exists, so
     * an existing key keeps the authentication setting it was created with.
     */
    public static void createKeyPair(String alias, boolean userAuthRequired) {
        KeyGenParameterSpec.Builder spec;

        try {
            keyStore = getKeyStore();
            keyStore.load(null);

            // Create a new keypair if it doesn't already exist in the keystore
            if(keyStore.containsAlias(alias)) {
                return;
            }

            keyPairGenerator = createKeyPairGenerator();

            spec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

            // The keystore refuses to initialise a cipher whose mode, padding or digest were not
            // authorised here, so these must match createRsaCipher.
            spec.setBlockModes(KeyProperties.BLOCK_MODE_ECB);
            spec.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP);
            spec.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);
            spec.setKeySize(2048);

            // With userAuthRequired true, the key needs user authentication before use and becomes
            // invalid once new biometrics are enrolled; with false, neither applies.
            spec.setInvalidatedByBiometricEnrollment(userAuthRequired);

            spec.setUserAuthenticationRequired(userAuthRequired);

            keyPairGenerator.initialize(spec.build());
            // The returned pair is not kept, because the keys stay in the keystore and are looked
            // up later by alias.
            keyPairGenerator.generateKeyPair();

        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw new RuntimeException("Failed to create keypair " + alias, e);
        }
    }

    public static byte[] decryptWithPrivateKey(String alias, byte[] cipherText) {
        Cipher cipher;
        byte[] plainText;

        try {
            cipher = createRsaCipher();

            keyStore = getKeyStore();
            keyStore.load(null);

            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // A missing alias yields null rather than an exception.
            if (keyEntry == null) return null;

            cipher.init(Cipher.DECRYPT_MODE, keyEntry.getPrivateKey());
            plainText = cipher.doFinal(cipherText);
        } catch (UnrecoverableEntryException|BadPaddingException|NoSuchAlgorithmException|CertificateException|KeyStoreException|InvalidKeyException|NoSuchPaddingException|IOException|IllegalBlockSizeException e) {
            throw new RuntimeException("Unable to decrypt using " + alias + " private key", e);
        }

        return plainText;
    }

    /**
     * Decrypts the given data with an already initialized cipher.
     * @param alias The alias of the key, used in the error message
     * @param cipherText The data to decrypt
     * @param cipher The initialized cipher
     * @return The decrypted data
     */
    public static byte[] decryptWithCipher(String alias, byte[] cipherText, Cipher cipher) {
        byte[] plainText;

        try{
            // The cipher must already be initialised for decryption, such as the one
            // getBiometricLoginCipher returns; only padding and block size failures are wrapped
            // here.
            plainText = cipher.doFinal(cipherText);
        } catch (BadPaddingException|IllegalBlockSizeException e) {
            throw new RuntimeException("Unable to decrypt using " + alias + " private key", e);
        }

        return plainText;
    }

    /**
     * With a 2048-bit key and SHA-256 OAEP, data can be at most 256 - 2*32 - 2 = 190 bytes; longer
     * input makes doFinal throw, and that error is wrapped in a RuntimeException.
     */
    public static byte[] encryptWithPublicKey(String alias, byte[] data) {
        Cipher cipher;
        byte[] cipherText;

        try {
            cipher = createRsaCipher();

            PublicKey publicKey = getPublicKey(alias);

            // The message digest is SHA-256, MGF1 uses SHA-1, and the label is the default empty
            // one.
            OAEPParameterSpec oaepSpec = new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepSpec);

            cipherText = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException|InvalidKeyException|InvalidAlgorithmParameterException|NoSuchPaddingException|BadPaddingException|IllegalBlockSizeException e) {
            throw new RuntimeException("Unable to encrypt using " + alias + " public key", e);
        }

        return cipherText;
    }

    /**
     * Retrieves a cipher with which to decrypt the biometric login token
     */
    public static Cipher getBiometricLoginCipher() throws InvalidKeyException {
        Cipher cipher;

        try {
            cipher = createRsaCipher();

            keyStore = getKeyStore();
            keyStore.load(null);

            // Reads a fixed alias rather than a parameter, and returns null when that key has not
            // been created.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("MyChart_BiometricTokenKey", null);
            if(keyEntry == null) {
                return null;
            }

            cipher.init(Cipher.DECRYPT_MODE, keyEntry.getPrivateKey());
        } catch (KeyPermanentlyInvalidatedException e) {
            // Biometrics are turned off before rethrowing, so the caller still receives the
            // declared InvalidKeyException; any other InvalidKeyException passes through uncaught.
            DeviceStore.disableBiometricsForOrg(null);
            throw e;

        } catch(UnrecoverableEntryException|NoSuchAlgorithmException|CertificateException|KeyStoreException|NoSuchPaddingException|IOException e) {
            throw new RuntimeException("Unable to retrieve biometric login cipher", e);
        }

        return cipher;
    }

    private static KeyPairGenerator createKeyPairGenerator() {
        if(keyPairGenerator != null) {
            return keyPairGenerator;
        }

        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyPairGenerator", e);
        }

        return keyPairGenerator;
    }

    /**
     * Creates the AndroidKeyStore instance on the first call and caches it; callers must still
     * call load(null) before reading entries.
     */
    public static KeyStore getKeyStore() {
        if(keyStore != null) {
            return keyStore;
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get instance of KeyStore", e);
        }

        return keyStore;
    }

    public static PublicKey getPublicKey(String alias) {
        KeyFactory factory;
        Certificate certificate;
        PublicKey publicKey;

        try {
            keyStore = getKeyStore();
            keyStore.load(null);

            certificate = keyStore.getCertificate(alias);
            factory = KeyFactory.getInstance("RSA");
            // Rebuilds the certificate's key from its X.509 encoding through KeyFactory, producing
            // a plain RSA PublicKey object.
            publicKey = factory.generatePublic(new X509EncodedKeySpec(certificate.getPublicKey().getEncoded()));
        } catch (IOException | CertificateException |
                NoSuchAlgorithmException | InvalidKeySpecException | KeyStoreException e) {
            throw new RuntimeException("Failed to access public key for " + alias, e);
        }

        return publicKey;
    }

    /**
     * Deletes the key entry with the given alias from the keystore.
     * @param alias The alias of the entry to be deleted
     */
    public static void deleteKeyEntry(String alias) {
        KeyStore keyStore;

        try {
            // Uses its own keystore instance rather than the cached field.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get instance of KeyStore", e);
        }

        try {
            keyStore.load(null);
        }
        catch (CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException("Failed to load KeyStore", e);
        }

        try {
            // A KeyStoreException from deletion is ignored, so the method returns normally even
            // when the entry cannot be removed.
            keyStore.deleteEntry(alias);
        }
        catch(KeyStoreException e) {
            // Do nothing
        }
    }

    private static Cipher createRsaCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Returns a new Cipher on each call, so callers never share initialisation state.
        return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
    }
}
