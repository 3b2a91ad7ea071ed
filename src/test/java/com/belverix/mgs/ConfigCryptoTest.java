/*
 * Checks ConfigCrypto's config sealing. decryptConfig must return exactly what encryptConfig
 * sealed and close the stream it reads. Input too short to hold a sealed config must fail with a
 * fixed message, and any changed byte must fail authentication.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;

import org.junit.Test;

public class ConfigCryptoTest {

    private static final byte[] SETTINGS = "{\"startUrl\":\"https://example.com\"}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void decryptGivesBackWhatEncryptMadeAndClosesTheStream() throws Exception {
        byte[] sealed = ConfigCrypto.INSTANCE.encryptConfig(SETTINGS);
        // Sealing the same bytes twice must give different outputs, so encryption is not
        // deterministic.
        assertFalse(Arrays.equals(sealed, ConfigCrypto.INSTANCE.encryptConfig(SETTINGS)));
        boolean[] closed = {false};
        // Records close() so the check below can prove that decryptConfig closes the stream it is
        // handed.
        ByteArrayInputStream in = new ByteArrayInputStream(sealed) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertArrayEquals(SETTINGS, ConfigCrypto.INSTANCE.decryptConfig(in));
        assertTrue(closed[0]);
    }

    @Test
    public void shortOrAlteredInputIsRejected() throws Exception {
        IllegalArgumentException tooShort = assertThrows(IllegalArgumentException.class,
                () -> ConfigCrypto.INSTANCE.decryptConfig(new ByteArrayInputStream(new byte[12])));
        assertEquals("Encrypted config is too short", tooShort.getMessage());
        byte[] sealed = ConfigCrypto.INSTANCE.encryptConfig(SETTINGS);
        // Flipping one bit mid-message must be caught by the authentication tag check and surface
        // as AEADBadTagException.
        sealed[sealed.length / 2] ^= 1;
        assertThrows(AEADBadTagException.class, () -> ConfigCrypto.INSTANCE.decryptConfig(new ByteArrayInputStream(sealed)));
    }
}
