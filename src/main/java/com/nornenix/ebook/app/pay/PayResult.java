package com.nornenix.ebook.app.pay;

/** The outcome of a billing call: response 0 = success, -1005 = cancelled by the user. */
public class PayResult {

    private final int response;
    private final String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
}
