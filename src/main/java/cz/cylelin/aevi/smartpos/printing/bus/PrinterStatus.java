/*
 * Wraps a single printer state, one of four enum constants, to report a printer's status.
 */
package cz.cylelin.aevi.smartpos.printing.bus;

/**
 * Notifying status of a printer.
 *
 */
public class PrinterStatus {

    public final State state;

    public PrinterStatus(State state) {
        this.state = state;
    }

    public enum State {
        NORMAL, COVER_OPENED, NOT_CONNECTED, NO_PAPER
    }
}
