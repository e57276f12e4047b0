// Stand-in for the Triton Digital SDK's com.tritondigital.util.AuthUtil (not served): makes a JSON web token
// signed with HMAC-SHA256 under the given secret, carrying the key id, the user id and the given claims
// (the flag the app passes is not put in the token).
package com.tritondigital.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthUtil {

    public static String createJwtToken(String secretKey, String keyId, boolean registeredUser, String userId,
                                        Map<String, String> claims) {
        try {
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT").put("kid", keyId);
            JSONObject payload = new JSONObject()
                    .put("iat", System.currentTimeMillis() / 1000)
                    .put("sub", userId);
            if (claims != null) {
                for (Map.Entry<String, String> claim : claims.entrySet()) {
                    payload.put(claim.getKey(), claim.getValue());
                }
            }
            String unsigned = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return unsigned + "." + encode(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
