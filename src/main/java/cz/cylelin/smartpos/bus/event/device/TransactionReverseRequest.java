/*
 * Immutable request event; unlike purchase and refund it carries no currency and no variable
 * symbol, only the amount and the id of the transaction to undo.
 */
package cz.cylelin.smartpos.bus.event.device;

import java.math.BigDecimal;

/**
 * Posted by the app to reverse the card transaction with the terminal's id reverseId.
 */
public class TransactionReverseRequest {

    public final BigDecimal amount;

    public final String reverseId;

    public TransactionReverseRequest(BigDecimal amount, String reverseId) {
        this.amount = amount;
        this.reverseId = reverseId;
    }

    @Override
    public String toString() {
        return "TransactionReverseRequest{amount=" + amount + ", reverseId='" + reverseId + "'}";
    }
}
