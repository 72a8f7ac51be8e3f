/*
 * Immutable question event: type names the question and text the prompt. toString quotes the text,
 * so an empty prompt stays visible in logs.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * The terminal asks the user to confirm the card or the signature; text is shown with the question.
 */
public class ConfirmationRequest {

    public final ConfirmationTypeEnum type;

    public final String text;

    public ConfirmationRequest(ConfirmationTypeEnum type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String toString() {
        return "ConfirmationRequest{type=" + type + ", text='" + text + "'}";
    }
}
