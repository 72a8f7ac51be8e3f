/*
 * Contract for a printer driver: register status callbacks, connect to a Printer, print receipts
 * and disconnect.
 */
package cz.cylelin.aevi.smartpos.printing;

public interface PrinterAdapter {

    void addStatusCallback(PrintStatusCallback callback);

    void removeStatusCallback(PrintStatusCallback callback);

    void connect(Printer device);

    boolean isConnected();

    Printer getPrinter();

    void disconnect();

    void print(PrintReceipt printReceipt);

}
