package cz.cylelin.aevi.smartpos.overview;

import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;

/**
 * CashReceiptCalculated
 * Called when cash receipt is calculated in ComputeDiscountAsyncTask
 *
 */
public interface CashReceiptCalculated {

    /**
     * Receives the amounts on the main thread when run from ComputeDiscountAsyncTask.
     */
    void onCalculated(CashReceiptAmounts amounts);
}
