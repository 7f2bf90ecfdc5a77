/*
 * Static helpers used as a pair: generatePublicKey turns a key string into a PublicKey, and verify
 * checks a signature against that key. Both log failures under the tag diary and report them as
 * null or false instead of throwing.
 */
package info.selmevia.diary.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA check of a purchase: the store signs the purchase's JSON with its private key, and the app
 * verifies that signature with the public key it holds.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Builds the public key from its Base64-encoded X.509 form. An empty or malformed key gives
     * null.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch turns
            // into null.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            Log.e("diary", "Invalid public key: " + e.getMessage());
            return null;
        }
    }

    /**
     * True only when signature (Base64) is a valid SHA1withRSA signature of signedData under
     * publicKey. A null key, a bad signature or any error gives false.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The data is hashed as its UTF-8 bytes, so it must be exactly the string that was
            // signed; any changed character fails the check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(signatureBytes);
        } catch (Exception e) {
            // A decode, algorithm or key error ends here as well, so callers cannot tell it from a
            // signature that did not match.
            Log.e("diary", "Signature check failed: " + e.getMessage());
            return false;
        }
    }
}
