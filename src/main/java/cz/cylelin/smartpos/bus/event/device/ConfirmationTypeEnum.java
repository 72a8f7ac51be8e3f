/*
 * Shared by ConfirmationRequest and Confirmation to say which question is meant.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * What the terminal asks the user to confirm.
 */
public enum ConfirmationTypeEnum {
    CARD,
    SIGNATURE
}
