/*
 * Stand-in for the payment SDK's InvalidAmountException (the SDK library is not to be had): thrown
 * by FinancialRequest.setAmount for a missing or non-positive amount.
 */
package com.telbelia.payment;

public class InvalidAmountException extends RuntimeException {

    public InvalidAmountException(String message) {
        super(message);
    }
}
