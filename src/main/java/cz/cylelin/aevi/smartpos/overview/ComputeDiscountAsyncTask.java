/*
 * Runs CashReceiptCalculator.calculate on a background thread and hands the resulting amounts to a
 * CashReceiptCalculated callback on the main thread. The work and delivery steps sit in their own
 * overridable methods, so a subclass can change either without touching the AsyncTask hooks.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;

/**
 * ComputeDiscountAsyncTask
 * calculates cash receipt amounts in the background and hands them to the callback
 */
class ComputeDiscountAsyncTask extends AsyncTask<Void, Void, CashReceiptAmounts> {

    CashReceiptCalculator.CashReceiptData amountData;

    CashReceiptCalculator calculator;

    private final CashReceiptCalculated callback;

    public ComputeDiscountAsyncTask(CashReceiptCalculator.CashReceiptData amountData, CashReceiptCalculator calculator, CashReceiptCalculated callback) {
        this.amountData = amountData;
        this.calculator = calculator;
        this.callback = callback;
    }

    @Override
    protected CashReceiptAmounts doInBackground(Void... params) {

        return computeAmounts(params);
    }

    /**
     * Executes on the worker thread; params are ignored.
     */
    protected CashReceiptAmounts computeAmounts(Void... params) {
        return calculator.calculate(amountData);
    }

    @Override
    protected void onPostExecute(CashReceiptAmounts cashReceiptAmounts) {
        deliverAmounts(cashReceiptAmounts);
    }

    /**
     * Runs on the main thread through onPostExecute, so the callback is invoked there.
     */
    protected void deliverAmounts(CashReceiptAmounts cashReceiptAmounts) {
        callback.onCalculated(cashReceiptAmounts);
    }
}
