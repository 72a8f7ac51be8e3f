/*
 * Shared base of the transaction replies, holding the immutable ResponseStatus that each subclass
 * passes up.
 */
package cz.cylelin.smartpos.bus.event.mcmobile;

public abstract class McmTransactionResponseEvent {
    public final ResponseStatus status;

    protected McmTransactionResponseEvent(ResponseStatus status) {
        this.status = status;
    }
}
