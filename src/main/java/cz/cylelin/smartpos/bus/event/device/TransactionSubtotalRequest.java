/*
 * Field-less request event; only its class matters, and toString logs the class name.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal for the subtotal of its open batch.
 */
public class TransactionSubtotalRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
