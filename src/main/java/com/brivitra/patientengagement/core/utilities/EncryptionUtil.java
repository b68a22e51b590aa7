package com.brivitra.patientengagement.core.utilities;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility with encryption helper methods
 */

public class EncryptionUtil {

    /**
     * The initialization vector: 16 zero bytes.
     */
    public final static byte[] iv = new byte[16];

    /**
     * Encoded with the platform default charset. It is always passed through deriveKey before use
     * as a key.
     */
    public final static byte[] defaultKey = "DEFAULT_KEY_PLACEHOLDER".getBytes();


    /**
     * Decrypt a string using the default key bytes.
     *
     * @param cipherText a string with the value to decrypt, which was previous encrypted using CBC AES algorithm.
     * @return the decrypted string.
     */
    public static String decryptWithDefaultKey(String cipherText) {

        // Returns "" for null or empty input, or when key derivation throws. A failed decryption
        // passes through decrypt's null.
        if (StringUtils.isNullOrEmpty(cipherText)) {
            return "";
        }

        String plainText = "";

        try {
            plainText = decrypt(cipherText, new SecretKeySpec(deriveKey(defaultKey), "AES"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return plainText;
    }

    /**
     * Decrypt a string.
     *
     * @param cipherText a string with the value to decrypt, which was previous encrypted using CBC AES algorithm.
     * @return the decrypted string.
     */
    public static String decrypt(String cipherText, SecretKey secretKey) {

        if (StringUtils.isNullOrEmpty(cipherText)) {
            return "";
        }

        // Every checked failure is logged and yields null. Malformed Base64 raises
        // IllegalArgumentException, which is not caught here.
        String output = null;

        try {
            Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] encryptedDataBytes = Base64.decode(cipherText, Base64.NO_WRAP);

            byte[] decryptedDataBytes = decryptCipher.doFinal(encryptedDataBytes);

            output = new String(decryptedDataBytes, "UTF-8");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return output;
    }

    @SuppressLint("TrulyRandom")
    /**
     * Encrypt a string using a secret key specification and return.
     *
     * @param plainText value to encrypt.
     * @return the Base64-encoded cipher text, using the CBC AES algorithm.
     */
    public static String encrypt(String plainText, SecretKey secretKey) {

        // Precondition
        if (StringUtils.isNullOrEmpty(plainText)) {
            return "";
        }

        // Output
        String output = null;

        try {
            Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            byte[] plainTextData = plainText.getBytes("UTF-8");

            byte[] mCipher = encryptCipher.doFinal(plainTextData);
            output = Base64.encodeToString(mCipher, 0, mCipher.length, Base64.NO_WRAP);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Encrypt a string using a key created from the given key bytes and return.
     *
     * @param plainText value to encrypt.
     * @return the Base64-encoded cipher text, using the CBC AES algorithm.
     */
    public static String encryptWithKeyBytes(String plainText, byte[] keyBytes) {

        // Precondition
        if (StringUtils.isNullOrEmpty(plainText)) {
            return "";
        }

        // Output
        String output = "";

        try {
            // Output decrypts with decryptWithDefaultKey only when keyBytes matches defaultKey. A
            // derivation failure leaves "", while an encrypt failure returns null.
            output = encrypt(plainText, new SecretKeySpec(deriveKey(keyBytes), "AES"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Uses a SHA-1 digest of the given key bytes to generate a key
     *
     * @param keyBytes The bytes used to generate the key.
     * @return The resulting 128 bit key
     */
    private static byte[] deriveKey(byte[] keyBytes) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Derive key from a SHA-1 digest, then just take the first 16 bytes
        byte[] digest = sha1Digest(keyBytes);

        // SHA-1 yields 20 bytes, so only the first 20 of the 64 bytes are XORed with the digest.
        // The rest keep their fill values.
        byte[] paddedKey = new byte[64];
        byte[] outerKey = new byte[64];
        for (int i = 0; i < 64; i++) {
            paddedKey[i] = 0x36;
            outerKey[i] = 0x5C;
            if (i < digest.length) {
                paddedKey[i] ^= digest[i];
                outerKey[i] ^= digest[i];
            }
        }

        // Inner bytes require appending outer bytes
        byte[] innerBytes = sha1Digest(paddedKey);
        byte[] outerBytes = sha1Digest(outerKey);

        // This is 40: two 20-byte SHA-1 outputs.
        final int digestLength = innerBytes.length + outerBytes.length;
        byte[] digestBytes = new byte[digestLength];

        // Flatten bytes
        System.arraycopy(innerBytes, 0, digestBytes, 0, innerBytes.length);
        System.arraycopy(digestBytes, 0, digestBytes, innerBytes.length, outerBytes.length);

        // Take at most 16 bytes, padding with trailing zeroes if shorter
        final int keysSizeWithPadding = 16;
        byte[] paddedDigest = new byte[keysSizeWithPadding];
        // With 40 bytes available the minimum is always 16, so no zero padding occurs and every
        // key byte comes from innerBytes.
        System.arraycopy(digestBytes, 0, paddedDigest, 0, Math.min(digestLength, keysSizeWithPadding));

        // Return key
        return paddedDigest;
    }

    /**
     * Hashes the whole array, which must be non-null. Nothing in the body throws
     * UnsupportedEncodingException.
     */
    public static byte[] sha1Digest(byte[] input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(input, 0, input.length);
        byte[] digest = messageDigest.digest();
        return digest;
    }
}
