/*
 * The two answers a Confirmation can carry; there is no value for timeout or cancel.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * The user's answer to a confirmation request.
 */
public enum ConfirmationStateEnum {
    ACCEPT,
    REJECT
}
