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
        // The stream is closed after reading, also when the read fails
        try (InputStream in = input) {
            // The whole stream is read into memory before decryption.
            combined = kotlin.io.ByteStreamsKt.readBytes(in);
        }
        // At least the 12-byte nonce plus one byte is required; a valid GCM message also carries a
        // 16-byte tag, so shorter input fails later in doFinal.
        if (combined.length < 13) {
            throw new IllegalArgumentException("Encrypted config is too short");
        }
        // Layout is nonce in bytes 0 to 11, then ciphertext with its tag; a 40-byte input gives 28
        // bytes of ciphertext.
        final byte[] nonce = Arrays.copyOfRange(combined, 0, NONCE_LENGTH);
        final byte[] cipherText = Arrays.copyOfRange(combined, NONCE_LENGTH, combined.length);
        final Cipher cipher = Cipher.getInstance(AES_MODE);
        // A tag mismatch from a wrong key or altered data throws AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(this.deriveKey(), "AES"), new GCMParameterSpec(GCM_TAG_BITS, nonce));
        return cipher.doFinal(cipherText);
    }

    public byte[] encryptConfig(final byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] nonce = new byte[NONCE_LENGTH];
        // A fresh random nonce per call; reusing one with the same key would break GCM.
        new SecureRandom().nextBytes(nonce);
        final Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.deriveKey(), "AES"), new GCMParameterSpec(GCM_TAG_BITS, nonce));
        final byte[] encrypted = cipher.doFinal(plainText);
        // Output layout: nonce followed by the cipher text
        final byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, NONCE_LENGTH, encrypted.length);
        return result;
    }
}
