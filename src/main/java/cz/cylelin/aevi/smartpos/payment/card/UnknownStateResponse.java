/*
 * Wraps one TransactionResponse in an immutable holder. Its constructor is package-private, so
 * only code in the card package can create one.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.smartpos.bus.event.device.TransactionResponse;

/**
 * The last transaction response the terminal repeated for a transaction whose outcome was unknown.
 */
public class UnknownStateResponse {

    private final TransactionResponse response;

    UnknownStateResponse(TransactionResponse response) {
        this.response = response;
    }

    public TransactionResponse getResponse() {
        return response;
    }
}
