/*
 * Checks SignatureVerifier.verifyPurchase with fresh RSA key pairs. A purchase JSON signed with
 * SHA1withRSA by the private key passes when given the Base64 public key. A changed payload,
 * another key, an empty key and a string that is not a key each give false rather than an
 * exception.
 */
package app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a new pair, so the key built for otherKey below cannot verify the first
        // pair's signature.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void onlyThePurchaseSignedByTheLicenseKeyPasses() throws Exception {
        KeyPair license = keyPair();
        // getEncoded on an RSA public key gives X.509 SubjectPublicKeyInfo bytes, which are
        // Base64-encoded here as the verifier takes them.
        String key = Base64.getEncoder().encodeToString(license.getPublic().getEncoded());
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseToken\":\"tok\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(license.getPrivate());
        signer.update(purchase.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(SignatureVerifier.verifyPurchase(key, purchase, signature));
        // Only the product id changes and the signature stays the same, so the verifier must check
        // the exact signed bytes.
        assertFalse(SignatureVerifier.verifyPurchase(key, purchase.replace("gem_1", "gem_9"), signature));
        String otherKey = Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
        assertFalse(SignatureVerifier.verifyPurchase(otherKey, purchase, signature));
        assertFalse(SignatureVerifier.verifyPurchase("", purchase, signature));
        assertFalse(SignatureVerifier.verifyPurchase("not a key", purchase, signature));
    }
}
