/*
 * Field-less request event; subscribers match it by class, and toString logs that name.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal for the EMV receipt of the last transaction.
 */
public class TransactionEmvReceiptRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
