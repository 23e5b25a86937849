/*
 * Checks how PayAESUtil fits keys and vectors to AES sizes, and that its failures give null
 * instead of throwing.
 */
package sdk.pay.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import sdk.pay.PayTestSupport;

public class PayAESUtilTest extends PayTestSupport {

    @Test
    public void keysArePaddedOrCutAndNullIsEmpty() throws Exception {
        // A 20-character key is expected to be zero-padded to 24 bytes and the one-character
        // vector to 16, matching a plain AES/CBC/PKCS5Padding cipher built that way.
        byte[] padded24 = PayAESUtil.encrypt("data", "k".repeat(20), "v");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("k".repeat(20).getBytes(), 24), "AES"),
                new IvParameterSpec(Arrays.copyOf("v".getBytes(), 16)));
        assertArrayEquals(cipher.doFinal("data".getBytes()), padded24);
        // Longer values are cut: a 40-character key acts as its first 32 characters and a
        // 20-character vector as its first 16.
        assertArrayEquals(PayAESUtil.encrypt("data", "k".repeat(32), "v".repeat(16)),
                PayAESUtil.encrypt("data", "k".repeat(40), "v".repeat(20)));
        assertArrayEquals(PayAESUtil.encrypt("data", "", ""), PayAESUtil.encrypt("data", null, null));
        assertEquals("data", new String(PayAESUtil.decrypt(padded24, "k".repeat(20), "v"), StandardCharsets.UTF_8));
    }

    @Test
    public void failuresGiveNull() {
        // Five bytes are not a whole AES block, so decrypting them cannot succeed; a wrong key and
        // null data are also expected to give null.
        assertNull(PayAESUtil.decrypt(new byte[5], "key", "iv"));
        assertNull(PayAESUtil.decrypt(PayAESUtil.encrypt("data", "key", "iv"), "other", "iv"));
        assertNull(PayAESUtil.encrypt(null, "key", "iv"));
    }
}
