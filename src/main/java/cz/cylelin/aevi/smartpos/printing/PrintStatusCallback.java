/*
 * Callback that receives a receipt id and the current PrintJobState of that print job.
 */
package cz.cylelin.aevi.smartpos.printing;

import cz.cylelin.aevi.smartpos.printing.model.PrintJobState;

public interface PrintStatusCallback {

    void onPrintStatus(int receiptId, PrintJobState jobStatus);

}
