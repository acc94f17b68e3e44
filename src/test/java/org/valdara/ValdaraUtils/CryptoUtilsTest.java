/*
 * Checks CryptoUtils on its own, under a plain Application so the app's startup code does not run.
 * It covers an AES round trip with a key and IV both derived from one timestamp, sha256 against
 * the JDK digest, and the output format of md5.
 */
package org.valdara.ValdaraUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The encrypted-request scheme that payment and account requests rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilsTest {

    @Test
    public void payloadEncryptedWithTimestampKeyDecryptsWithKeyDerivedFromSameTimestamp() throws Exception {
        String ts = "1700000000123";
        String tsHash = CryptoUtils.md5(ts);
        // The key is characters 8 to 24 of md5(md5(ts) + ts) and the IV is characters 8 to 24 of
        // md5(ts), so each is 16 hex characters long.
        String key = CryptoUtils.md5(tsHash + ts).substring(8, 24);
        String iv = tsHash.substring(8, 24);
        String body = "{\"phone\":\"13800000000\",\"amount\":\"12.50\",\"name\":\"张三\"}";

        String data = CryptoUtils.aesEncrypt(body, key, iv);

        // The ciphertext differs from the body and decrypts back to it exactly, including the
        // Chinese characters.
        assertNotEquals(body, data);
        assertEquals(body, CryptoUtils.aesDecrypt(data, key, iv));
        // sha256 must equal the lowercase-or-not hex that toHex produces from the JDK's SHA-256
        // over the UTF-8 bytes.
        assertEquals(CryptoUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(ts.getBytes("UTF-8"))),
                CryptoUtils.sha256(ts));
    }

    @Test
    public void md5IsLowerHexWithLeadingZerosAndEmptyForEmptyInput() {
        // md5 returns 32 lowercase hex characters, keeping leading zeros, and returns an empty
        // string, not a digest, for empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
        assertEquals("", CryptoUtils.md5(""));
    }
}
