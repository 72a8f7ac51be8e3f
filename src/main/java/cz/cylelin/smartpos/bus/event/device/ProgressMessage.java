/*
 * Immutable event carrying one line of terminal status text for the user interface to show.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * A message the terminal shows while the transaction runs.
 */
public class ProgressMessage {

    public final String text;

    public ProgressMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ProgressMessage{text='" + text + "'}";
    }
}
