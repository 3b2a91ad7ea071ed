package com.belverix.mgs;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uses AES-256-GCM encryption with key splitting.
 * The encryption key is split into 3 parts and derived at runtime,
 * so no single byte array in the APK contains the full key.
 */
public final class ConfigCrypto {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final ConfigCrypto INSTANCE = new ConfigCrypto();

    // ── شکسته‌بندی کلید — هرگز در یک آرایه کامل نیست ──────────
    // Key share placeholder.
    private static final byte[] K1 = new byte[32];

    // Key share placeholder.
    private static final byte[] K2 = new byte[32];

    // Key share placeholder.
    private static final byte[] K3 = new byte[32];

    /**
     * The methods below use literals equal to these constants, so a change here must be made there
     * too.
     */
    private static final String AES_MODE    = "AES/GCM/NoPadding";
    private static final int    GCM_TAG_BITS = 128;
    private static final int    NONCE_LENGTH = 12;
    private static final int    KEY_LENGTH   = 32;

    private ConfigCrypto() {}

    // ── بازسازی کلید در زمان اجرا ───────────────────────────
    private byte[] deriveKey() {
        byte[] key = new byte[KEY_LENGTH];
        int i = 0;
        while (i < KEY_LENGTH) {
            // The key is the XOR of the three shares; each byte needs all three arrays.
            key[i] = (byte)(K1[i] ^ K2[i] ^ K3[i]);
            i++;
        }
        return key;
    }

    public byte[] decryptConfig(InputStream input) throws IOException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] combined;
        // On a read failure the stream is closed and the failure rethrown
        try {
            // The whole stream is read into memory before decryption.
            combined = kotlin.io.ByteStreamsKt.readBytes(input);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                kotlin.io.CloseableKt.closeFinally(input, e);
            }
        }
        input.close();
        // At least the 12-byte nonce plus one byte is required; a valid GCM message also carries a
        // 16-byte tag, so shorter input fails later in doFinal.
        if (combined.length < 13) {
            throw new IllegalArgumentException("Encrypted config is too short");
        }
        kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(12, combined.length);
        // Layout is nonce in bytes 0 to 11, then ciphertext with its tag; a 40-byte input gives 28
        // bytes of ciphertext.
        final byte[] nonce = Arrays.copyOfRange(combined, 0, 12);
        final int length = combined.length;
        kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(length, combined.length);
        final byte[] cipherText = Arrays.copyOfRange(combined, 12, length);
        final Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE; a tag mismatch from a wrong key or altered data throws
        // AEADBadTagException.
        instance.init(2, new SecretKeySpec(this.deriveKey(), "AES"), new GCMParameterSpec(128, nonce));
        final byte[] decrypted = instance.doFinal(cipherText);
        return decrypted;
    }

    public byte[] encryptConfig(final byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] nonce = new byte[12];
        // A fresh random nonce per call; reusing one with the same key would break GCM.
        new SecureRandom().nextBytes(nonce);
        final Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        instance.init(1, new SecretKeySpec(this.deriveKey(), "AES"), new GCMParameterSpec(128, nonce));
        final byte[] encrypted = instance.doFinal(plainText);
        final int length = encrypted.length;
        // Output layout: nonce followed by the cipher text
        final byte[] result = Arrays.copyOf(nonce, 12 + length);
        System.arraycopy(encrypted, 0, result, 12, length);
        return result;
    }
}
