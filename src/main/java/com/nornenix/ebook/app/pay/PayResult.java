/*
 * Immutable holder of a billing response code; success means the code is exactly 0, and every
 * other code is a failure.
 */
package com.nornenix.ebook.app.pay;

/** The outcome of a billing call: response 0 = success, -1005 = cancelled by the user. */
public class PayResult {

    private final int response;

    public PayResult(int response) {
        this.response = response;
    }

    public int getResponse() { return response; }
    /**
     * A cancel code such as -1005 is also reported as not successful, so callers must read
     * getResponse to tell a cancel from an error.
     */
    public boolean isSuccess() { return response == 0; }
}
