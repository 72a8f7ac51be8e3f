/*
 * Field-less request event; subscribers match it by class, and toString logs that name.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted by the app; asks the terminal to test its connection to the payment host.
 */
public class TransactionTestRequest {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
