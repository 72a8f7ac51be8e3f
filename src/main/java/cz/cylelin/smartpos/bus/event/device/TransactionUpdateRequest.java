/*
 * Field-less request event; its class alone selects the update, and toString logs the name.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal to update itself from the host.
 */
public class TransactionUpdateRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
