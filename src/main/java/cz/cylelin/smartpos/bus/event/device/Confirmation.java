/*
 * Immutable answer event pairing what was asked, CARD or SIGNATURE, with the user's ACCEPT or
 * REJECT.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * The user's answer to a {@link ConfirmationRequest}, sent back to the terminal.
 */
public class Confirmation {

    public final ConfirmationTypeEnum type;

    public final ConfirmationStateEnum state;

    public Confirmation(ConfirmationTypeEnum type, ConfirmationStateEnum state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString() {
        return "Confirmation{type=" + type + ", state=" + state + '}';
    }
}
