package cz.cylelin.aevi.smartpos.printing.bus;

/**
 * Fired when a printer is connected.
 *
 */
public class PrinterConnected {
}
