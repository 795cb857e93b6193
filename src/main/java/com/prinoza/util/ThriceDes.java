/*
 * Encrypts and decrypts text with DESede in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64. Both public methods go through run and turn any exception into an empty string.
 */
package com.prinoza.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) with the 24 bytes of the key string, as Base64 text.
 */
public class ThriceDes {
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    private static byte[] run(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The key is the UTF-8 bytes of the string; a byte length DESede does not accept makes
        // init throw, which ends in the empty-string return.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
        return cipher.doFinal(data);
    }

    public static String encryptMode(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptMode(String key, String text) {
        try {
            // The MIME decoder skips line breaks in the input; an empty return means either a
            // failure or an empty plaintext.
            return new String(run(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
