package com.dorlera.exam.web.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short secrets, such as the credentials read by EncryptedDataSourceFactory.
 * The cipher is AES/GCM; the text form is Base64 of the 12-byte IV followed by the ciphertext.
 * The key is never held in code: it is the Base64 text of a 16, 24 or 32 byte key, taken from
 * the system property {@value #KEY_PROPERTY} or else from the environment variable
 * {@value #KEY_VARIABLE}.
 */
public final class AESEncryptor {

    /**
     * System property holding the Base64 key.
     */
    public static final String KEY_PROPERTY = "exam.aes.key";

    /**
     * Environment variable holding the Base64 key, read when the system property is not set.
     */
    public static final String KEY_VARIABLE = "EXAM_AES_KEY";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private AESEncryptor() {
    }

    /**
     * @param plainText
     *            text to encrypt
     * @return Base64 of IV and ciphertext
     * @throws Exception
     *             if no key is set or the cipher fails
     */
    public static String encrypt(String plainText) throws Exception {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        final byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
    }

    /**
     * @param encryptedText
     *            Base64 of IV and ciphertext, as written by {@link #encrypt(String)}
     * @return the plain text
     * @throws Exception
     *             if no key is set, or the text was not encrypted with this key
     */
    public static String decrypt(String encryptedText) throws Exception {
        final byte[] data = Base64.getDecoder().decode(encryptedText.trim());
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() {
        String encodedKey = System.getProperty(KEY_PROPERTY);
        if (encodedKey == null || encodedKey.isEmpty()) {
            encodedKey = System.getenv(KEY_VARIABLE);
        }
        if (encodedKey == null || encodedKey.isEmpty()) {
            throw new IllegalStateException("No AES key: set the system property " + KEY_PROPERTY + " or the environment variable " + KEY_VARIABLE);
        }
        return new SecretKeySpec(Base64.getDecoder().decode(encodedKey.trim()), "AES");
    }
}
