/*
 * Two static steps: generatePublicKey turns the base64 key into a PublicKey, then verify checks
 * purchase data with it. Both catch every exception and turn it into null or false. A bad key
 * therefore makes every later verify call return false instead of throwing.
 */
package com.nornenix.ebook.app.pay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's data against its store signature (SHA1withRSA, base64 key and signature). */
public class SignatureVerifier {

    /** Null when the key is not a valid base64 RSA public key. */
    public static PublicKey generatePublicKey(String base64) {
        try {
            // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo bytes. Any other key
            // encoding, or invalid base64, fails here and returns null.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean verify(PublicKey key, String signedData, String signature) {
        // A null key from generatePublicKey, or empty data or signature, is rejected before any
        // crypto call.
        if (key == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes are taken as UTF-8, so they match the purchase JSON only if it was signed
            // in that encoding.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
