package com.common.loud.google.pay;

/**
 * A billing call that did not answer OK, with the response code it gave.
 */
public class BillingResultException extends Exception {
    public final int responseCode;

    /**
     * The code is stored as given, without any range check.
     */
    public BillingResultException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
