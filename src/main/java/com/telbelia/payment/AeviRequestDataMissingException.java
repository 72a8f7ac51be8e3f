/*
 * Unchecked exception, thrown when an intent holds no known request type.
 */
package com.telbelia.payment;

public class AeviRequestDataMissingException extends RuntimeException {

    public AeviRequestDataMissingException(String message) {
        super(message);
    }

}
