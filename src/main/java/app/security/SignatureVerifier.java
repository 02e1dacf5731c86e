/*
 * Verifies that signedData carries a valid SHA1withRSA signature under an X.509-encoded RSA public
 * key given in base64. It answers false, never throws, on any missing input or failure.
 */
package app.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import util.ErrorLogger;

/**
 * Checks a Google Play purchase: its signed data (the purchase's JSON) must carry a SHA1withRSA
 * signature made by the app's license key, given in base64.
 */
public class SignatureVerifier {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument ends the check early with a log entry, so a missing key never counts
        // as verified.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            ErrorLogger.log("purchase not verified: key, data or signature missing");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers exactly the UTF-8 bytes of the data, so any change to the
            // string, even in whitespace, fails verification.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            ErrorLogger.log("purchase not verified: " + e);
            return false;
        }
    }
}
