/*
 * Turns a JSON request into signed form parameters. build copies the fields into a sorted map,
 * adds timestamp and nonce, joins the pairs and hands the text to hmac, whose hex output becomes
 * sign.
 */
package app.common.common.lib;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.lib.base.base.api.CryptoUtil;

/**
 * The signed form of a request: the JSON's fields plus timestamp (seconds) and nonce, and sign =
 * hex HMAC-SHA256 over "k=v&..." of all of them sorted by key.
 */
public class SignParamsBuilder {

    public static HashMap<String, String> build(JSONObject json) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value goes in through optString, so numbers and nested objects are signed in
            // their text form.
            sorted.put(key, json.optString(key));
        }
        // Added after the JSON fields, so a JSON field with the same name is replaced.
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        sorted.put("nonce", Long.toHexString(new SecureRandom().nextLong()));
        StringBuilder text = new StringBuilder();
        for (String key : sorted.keySet()) {
            // Keys go in TreeMap order and values are not encoded: fields b=2 and a=1 give
            // "a=1&b=2&nonce=…&timestamp=…".
            text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(sorted.get(key));
        }
        HashMap<String, String> params = new HashMap<>(sorted);
        params.put("sign", hmac(text.toString()));
        return params;
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CryptoUtil.KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
