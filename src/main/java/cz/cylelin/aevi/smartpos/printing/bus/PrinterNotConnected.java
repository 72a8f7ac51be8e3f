package cz.cylelin.aevi.smartpos.printing.bus;

/**
 * Fired when a printer is not connected.
 *
 */
public class PrinterNotConnected {
}
