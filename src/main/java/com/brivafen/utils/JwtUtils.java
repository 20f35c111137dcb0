/*
 * Builds and checks HS256 tokens. mainEncode base64url-encodes a fixed header and the payload,
 * joins them with a dot, and appends the HMAC of that text. mainDecode recomputes the HMAC over
 * the first two parts and returns the payload only when it matches. Both go through sign, which
 * reads the key from manifest metadata through MainActivity.instance, so that instance must exist
 * before either is called.
 */
package com.brivafen.utils;

import android.util.Base64;
import android.util.Log;

import com.brivafen.app.MainActivity;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 紧凑格式JWT(HS256)编解码, 密钥为manifest meta-data JWT_SECRET
 */
public class JwtUtils {

    /**
     * URL-safe alphabet, no '=' padding and no line breaks, as the compact token form requires.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String mainEncode(JSONObject payload) throws Exception {
        JSONObject header = new JSONObject();
        header.put("alg", "HS256");
        header.put("typ", "JWT");

        String content = Base64.encodeToString(header.toString().getBytes("UTF-8"), BASE64_FLAGS)
                + "." + Base64.encodeToString(payload.toString().getBytes("UTF-8"), BASE64_FLAGS);
        return content + "." + Base64.encodeToString(sign(content), BASE64_FLAGS);
    }

    /**
     * @return 载荷; 格式不对或签名不符时返回null
     */
    public static JSONObject mainDecode(String token) throws Exception {
        // String.split drops trailing empty strings, so a token ending in a dot such as "a.b."
        // gives two parts and is rejected.
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) {
            Log.i("JwtUtils", "mainDecode: not a compact jwt");
            return null;
        }

        byte[] signature = Base64.decode(parts[2], BASE64_FLAGS);
        // MessageDigest.isEqual compares the whole arrays instead of stopping at the first
        // differing byte.
        if (!MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), signature)) {
            Log.i("JwtUtils", "mainDecode: signature mismatch");
            return null;
        }
        // The payload is parsed only after the signature matches; invalid JSON in it throws to the
        // caller.
        return new JSONObject(new String(Base64.decode(parts[1], BASE64_FLAGS), "UTF-8"));
    }

    private static byte[] sign(String content) throws Exception {
        String secret = Utils.getMeta(MainActivity.instance, "JWT_SECRET");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(content.getBytes("UTF-8"));
    }
}
