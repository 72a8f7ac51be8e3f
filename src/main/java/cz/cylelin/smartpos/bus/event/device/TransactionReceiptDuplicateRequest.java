package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal for a duplicate of the last receipt.
 */
public class TransactionReceiptDuplicateRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
