/*
 * Field-less request event; only its class matters, and toString logs the class name.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; closes the terminal's batch (day end).
 */
public class TransactionCloseBatchRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
