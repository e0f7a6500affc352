package com.talvirix.mealtemple.helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/****************************************************************
 * Class Name: RsaHelper.java
 * Purpose: signs a request: the HMAC-SHA256 of the key-sorted "key=value&..." text, keyed with
 *          the user's global id, in lower-case hex. The server rebuilds the same text and checks.
 ****************************************************************/
public class RsaHelper {

    //lower-case hex HMAC-SHA256 of params keyed with key; null when it can't be made (no key)
    public static String hashRecord(String params, String key) {
        // A null or empty key returns null, so callers get null rather than a signature, for
        // example before the user's id is known.
        if (params == null || key == null || key.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key and the text are both UTF-8, which must match how the server rebuilds them.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(params.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes sign-extending. %02x pads each byte to
                // two digits, so 32 bytes give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure returns null; callers must handle null.
            Util.logDebug("RsaHelper", "hashRecord: " + e.getMessage());
            return null;
        }
    }
}
