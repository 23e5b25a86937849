/*
 * Encrypts and decrypts bytes with AES. Both public calls build a fresh Cipher through cipher(),
 * which turns the key and vector text into padded byte arrays, and both turn any exception into a
 * logged null.
 */
package sdk.pay.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The key text's UTF-8 bytes are zero-padded to 16, 24 or 32 bytes (cut at
 * 32), the vector's to 16 (cut at 16); null counts as "". Both calls return null on any failure.
 */
public final class PayAESUtil {

    public static byte[] encrypt(String content, String key, String iv) {
        try {
            // A null content throws inside the try, so it also yields null.
            return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log2.error("encrypt failure = " + e.getMessage());
            return null;
        }
    }

    public static byte[] decrypt(byte[] content, String key, String iv) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(content);
        } catch (Exception e) {
            Log2.error("decrypt failure = " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = bytes(key);
        // Picks the smallest AES size that holds the key: a 20-byte key gives 24, so copyOf adds
        // four zero bytes, and a 40-byte key gives 32 and loses its last 8 bytes.
        int keyLength = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, keyLength), "AES"),
                new IvParameterSpec(Arrays.copyOf(bytes(iv), 16)));
        return cipher;
    }

    private static byte[] bytes(String text) {
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }
}
