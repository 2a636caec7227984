/*
 * Checks that a string was signed with the private half of an RSA key. verify rejects empty
 * inputs, decodes the Base64 X.509 public key, then checks a Base64 SHA512withRSA signature over
 * the string's bytes. Most verification failures yield false, while a key that cannot be decoded
 * throws.
 */
package com.valralio.iap.api;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {

    private static PublicKey decodePublicKey(String encodedPublicKey)
            throws PurchaseClient.IapException {
        try {
            // Flag 0 is Base64.DEFAULT, and the decoded bytes must form an X.509
            // SubjectPublicKeyInfo encoding.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            throw new SecurityException("RSA not available", e);
        }
        catch (InvalidKeySpecException e) {
            // An undecodable key is thrown rather than returned as false, which lets callers tell
            // a bad key apart from a bad signature.
            throw new PurchaseClient.IapException(IapResult.IAP_ERROR_SIGNATURE_NOT_VALIDATION);
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            // A signature that is not valid Base64 makes decode throw IllegalArgumentException,
            // which the last catch turns into false.
            if (!sig.verify(Base64.decode(signature, 0))) {
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e) {
            // Each of these exceptions maps to false, so callers cannot tell a malformed signature
            // from a mismatched one.
            return false;
        }
        catch (InvalidKeyException e) {
            return false;
        }
        catch (SignatureException e) {
            return false;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean verify(String encodedPublicKey, String signedData, String signature)
            throws PurchaseClient.IapException {
        if (TextUtils.isEmpty(encodedPublicKey)
                || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            // Empty inputs return false before any key decoding, so no exception is thrown for
            // them.
            return false;
        }
        PublicKey publicKey = decodePublicKey(encodedPublicKey);
        return verifySignature(publicKey, signedData, signature);
    }
}
