/*
 * Encrypts and decrypts text with one fixed AES key and IV, and hashes text to hex digests. Each
 * encrypt or decrypt builds a fresh Cipher through aesCipher. Both use the same key and IV, so
 * aes128Decrypt(aes128Encode(s)) returns s. md5 and sha256 share digestHex and differ only in the
 * algorithm name.
 */
package com.privatro.weact.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the backend protocol: AES-128/CBC/PKCS5 of UTF-8 text as line-wrapped Base64, and
 * lower-case hex MD5 and SHA-256 digests.
 */
public class WEAEncryptUtils {

    /**
     * The key and IV are read as UTF-8 bytes once, when the class loads, and shared by every call.
     */
    private static final byte[] AES_KEY = "WeAct#Stand1n@16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "16#InitVector#WA".getBytes(StandardCharsets.UTF_8);

    public static String aes128Encode(String plainText) throws Exception {
        // A null plainText throws a NullPointerException.
        byte[] encrypted = aesCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String aes128Decrypt(String cipherText) throws Exception {
        // Input must be Base64 of ciphertext made with this key and IV; anything else makes
        // doFinal throw.
        byte[] decrypted = aesCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher per call, because a Cipher instance keeps state and is not thread-safe.
     */
    private static Cipher aesCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
        return cipher;
    }

    /** 32 lower-case hex chars. */
    public static String md5(String text) {
        return digestHex("MD5", text);
    }

    /** 64 lower-case hex chars. */
    public static String sha256(String text) {
        return digestHex("SHA-256", text);
    }

    private static String digestHex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two digits, high nibble first. The & 0xf drops the sign
                // extension of negative bytes, so byte -1 gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and SHA-256 are always present on Android, so this surfaces only as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
