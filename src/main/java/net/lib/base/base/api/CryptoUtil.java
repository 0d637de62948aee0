/*
 * Encrypts a string for the backend with a new IV on every call and the fixed KEY's UTF-8 bytes as
 * the AES key. It returns the IV together with the ciphertext so the receiver can decrypt.
 */
package net.lib.base.base.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request body encryption shared with the backend: AES-128/CBC/PKCS5 with a fresh random IV, given
 * as the JSON text {"iv": base64, "data": base64}.
 */
public class CryptoUtil {
    public static final String KEY = "qfqRedpacket2020";

    public static String encrypt(String plain) {
        try {
            // Because the IV is random, the same plain text encrypts differently each time.
            // Sixteen bytes is the AES block size that CBC needs.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES accepts only 16-, 24- or 32-byte keys, so any other UTF-8 length of KEY fails
            // here at init.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP)).toString();
        } catch (JSONException | java.security.GeneralSecurityException e) {
            // Crypto and JSON failures become one unchecked exception, so callers write no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
