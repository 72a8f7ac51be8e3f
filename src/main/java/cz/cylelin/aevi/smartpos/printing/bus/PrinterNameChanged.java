package cz.cylelin.aevi.smartpos.printing.bus;

/**
 * Contain a name of the current printer.
 *
 */
public class PrinterNameChanged {

    /**
     * May be null. The constructor does not check it.
     */
    public final String name;

    public PrinterNameChanged(String name) {
        this.name = name;
    }
}
