/*
 * Encrypts and decrypts byte arrays with AES-CBC, deriving the key from the string key on every
 * call. encrypt writes a fresh random IV followed by the cipher text. decrypt reads the first 16
 * bytes back as the IV, so its input must be exactly what encrypt produced under the same string
 * key.
 */
package com.framework.core.common.config;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a 128-bit key taken from the SHA-256 of the string key. The random IV is stored in
 * front of the cipher text.
 */
public final class CommonDependenciesBuilder implements CommonDependencies {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecureRandom random = new SecureRandom();

    @Override
    public byte[] encrypt(String key, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // For 20 bytes of data, PKCS5 padding yields 32 bytes of cipher text, so the result is 16
        // + 32 = 48 bytes with the IV first.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    @Override
    public byte[] decrypt(String key, byte[] data) throws Exception {
        // Input shorter than 16 bytes cannot even hold the IV, so it is rejected before any cipher
        // work.
        if (data.length < IV_LENGTH) {
            throw new IllegalArgumentException("Encrypted data is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are kept, giving AES-128; the same string
        // always yields the same key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
