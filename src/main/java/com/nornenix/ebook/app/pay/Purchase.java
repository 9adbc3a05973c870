/*
 * Immutable pair of a purchase's raw JSON and its signature, passed as-is to
 * SignatureVerifier.verify.
 */
package com.nornenix.ebook.app.pay;

/** A purchase as the store reports it: its raw JSON (with "developerPayload") and signature. */
public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /**
     * This exact string is the signed data; re-serialising it, even without changing its content,
     * would make verification fail.
     */
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
