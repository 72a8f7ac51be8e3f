package cz.cylelin.aevi.smartpos.payment.card;

/**
 * Exception thrown in case the transaction cannot be performed
 */
class CannotPerformTransaction extends Exception {

    /**
     * Checked exception carrying only a message for the caller to show or log.
     */
    public CannotPerformTransaction(String message) {
        super(message);
    }
}
