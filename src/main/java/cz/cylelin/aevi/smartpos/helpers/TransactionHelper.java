/*
 * Records the outcome of finished card transactions in preferences and builds new Transaction
 * objects for terminal operations: repeats, reversals, updates, tests, EMV receipts, close
 * batches, receipt duplicates and subtotals. onTransactionFinished stamps the last-transaction
 * time, keeps the payment ID of an approved purchase or refund, and clears it after an approved
 * close batch or any reversal; getLastPaymentId reads it back. The time is written through
 * SmartPosApp.getPreferences(), while the payment ID goes through the default shared preferences
 * of the app context. Every factory takes its device ID from the active external device terminal
 * ID held by SettingsHelper and stamps the current date.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Date;

public class TransactionHelper {

    private static final String logTag = LogUtils.getTag(TransactionHelper.class);

    private static TransactionHelper instance = null;

    /**
     * Creates the shared instance lazily on first call; the helper keeps no state of its own, so
     * every instance would behave the same.
     */
    public static TransactionHelper getInstance() {
        if (instance == null) {
            instance = new TransactionHelper();
        }
        return instance;
    }

    /**
     * Updates last transaction date to current time
     */
    private void setLastTransactionDate() {
        SharedPreferences prefs = SmartPosApp.getInstance().getPreferences();
        Date lastTransactionDate = new Date();
        // Stores epoch milliseconds; apply() commits the edit to memory at once and writes it to
        // disk in the background.
        prefs.edit().putLong("prefEftLastTransactionDate", lastTransactionDate.getTime()).apply();

        LogUtils.verbose(logTag, "LAST_TRANSACTION_DATE_PREF was set to " + lastTransactionDate);
    }

    /**
     * Save ID of the last payment, if the transaction has been approved and was either payment or refund.
     * Clears it after an approved close batch or a reversal.
     */
    public void onTransactionFinished(Transaction transaction) {
        // Stamped first and for every type and state, so declined or failed transactions also
        // update the last-transaction time.
        setLastTransactionDate();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPosApp.getAppContext());

        // save last payment ID only if payment or refund was approved
        if ((transaction.getTransactionType() == TransactionTypeEnum.PURCHASE) ||
            (transaction.getTransactionType() == TransactionTypeEnum.REFUND)) {

            // Only an approved result replaces the stored ID. For example, an approved purchase
            // followed by a declined refund leaves the purchase's payment ID stored.
            if (transaction.getState() == TransactionStatesEnum.APPROVED) {
                LogUtils.verbose(logTag, "Transaction is APPROVED and its type is " + transaction.getTransactionType() +
                        ". Setting LAST_PAYMENT_ID_PREF to " + transaction.getPaymentIdCard());
                sharedPreferences.edit().putString("prefEftLastPaymentId", transaction.getPaymentIdCard()).apply();
            }
        }

        // clear last paymentId after approved close batch
        if(transaction.getTransactionType() == TransactionTypeEnum.CLOSE_BATCH && transaction.getState() == TransactionStatesEnum.APPROVED) {
            // deleteLastPaymentId stamps the last-transaction time again, so an approved close
            // batch writes that time twice.
            LogUtils.verbose(logTag, "Approved close batch finished -> deleteLastPaymentIdForEftTransaction");
            deleteLastPaymentId();
        }

        // also relieve paymentId after reversal
        if(transaction.getTransactionType() == TransactionTypeEnum.REVERSE) {
            // Unlike close batch, the state is not checked here, so even a declined or failed
            // reversal clears the stored payment ID.
            LogUtils.verbose(logTag, "Reversla finished -> deleteLastPaymentIdForEftTransaction");
            deleteLastPaymentId();
        }
    }

    /**
     * Copy transaction to another. Useful when we want the transaction to be repeated.
     * @param transaction - transaction to duplicate
     * @return - New transaction
     */
    public Transaction copyTransaction(Transaction transaction) {
        // Builds a fresh transaction rather than reusing the original, so the original's state and
        // payment ID are not carried over; only the fields set below come across.
        Transaction newTransaction = new Transaction();
        newTransaction.setMerchantId(transaction.getMerchantId());
        newTransaction.setAquirerCode(transaction.getAquirerCode());
        newTransaction.setAmount(transaction.getAmount());
        newTransaction.setCurrencyCode(transaction.getCurrencyCode());
        newTransaction.setItemsDetail(transaction.getItemsDetail());
        newTransaction.setDescriptions(transaction.getDescriptions());
        // Taken from current settings, not from the original, so a repeat goes to whichever device
        // is active now.
        newTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        newTransaction.setReversal(false);
        // Forced to CARD regardless of the original's payment method.
        newTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        newTransaction.setDate(new Date());
        newTransaction.setTransactionType(transaction.getTransactionType());
        newTransaction.setVariableSymbol(transaction.getVariableSymbol());
        return newTransaction;
    }

    /**
     *
     * @return - ID of the last approved payment made or null if no payment approved yet.
     */
    public String getLastPaymentId(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPosApp.getAppContext());
        // Returns null when nothing was stored yet or after deleteLastPaymentId removed the key.
        return sharedPreferences.getString("prefEftLastPaymentId", null);
    }

    /**
     * Create REVERSAL transaction.
     * @param transaction - orig transaction
     * @return reversal transaction
     */
    public Transaction createReversal(Transaction transaction) {
        // Carries only amount, currency and variable symbol from the original; merchant and
        // acquirer are left unset and items and descriptions are explicitly null.
        Transaction reversalTransaction = new Transaction();
        reversalTransaction.setAmount(transaction.getAmount());
        reversalTransaction.setCurrencyCode(transaction.getCurrencyCode());
        reversalTransaction.setItemsDetail(null);
        reversalTransaction.setDescriptions(null);
        reversalTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        reversalTransaction.setReversal(false);
        reversalTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        reversalTransaction.setDate(new Date());
        // The REVERSE type, not the reversal flag, is what makes onTransactionFinished clear the
        // stored payment ID once this transaction finishes.
        reversalTransaction.setTransactionType(TransactionTypeEnum.REVERSE);
        reversalTransaction.setVariableSymbol(transaction.getVariableSymbol());
        return reversalTransaction;
    }

    public void deleteLastPaymentId() {
        // Also refreshes the last-transaction time, so clearing counts as activity even without a
        // new transaction.
        setLastTransactionDate();
        // Passing null to putString removes the key, which is why getLastPaymentId then falls back
        // to its null default.
        PreferenceManager.getDefaultSharedPreferences(SmartPosApp.getAppContext()).edit().putString("prefEftLastPaymentId", null).apply();
    }

    /**
     * Creates update transaction.
     * @return new update transaction
     */
    public Transaction createUpdateTransaction() {
        // This and the following factories differ only in transaction type; none sets an amount,
        // currency or merchant.
        Transaction updateTransaction = new Transaction();
        updateTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        updateTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        updateTransaction.setDate(new Date());
        updateTransaction.setTransactionType(TransactionTypeEnum.UPDATE);
        return updateTransaction;
    }

    /**
     * Creates test transaction.
     * @return new test transaction
     */
    public Transaction createTestTransaction() {
        Transaction updateTransaction = new Transaction();
        updateTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        updateTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        updateTransaction.setDate(new Date());
        updateTransaction.setTransactionType(TransactionTypeEnum.TEST);
        return updateTransaction;
    }

    /**
     * Creates EMV receipt transaction.
     * @return new EMV receipt transaction
     */
    public Transaction createEmvReceiptTransaction() {
        Transaction updateTransaction = new Transaction();
        updateTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        updateTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        updateTransaction.setDate(new Date());
        updateTransaction.setTransactionType(TransactionTypeEnum.EMV_RECEIPT);
        return updateTransaction;
    }

    /**
     * Creates close batch transaction.
     * @return new close batch transaction
     */
    public Transaction createCloseBatchTransaction() {
        // When this transaction finishes as APPROVED, onTransactionFinished clears the stored
        // payment ID.
        Transaction closeBatchTransaction = new Transaction();
        closeBatchTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        closeBatchTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        closeBatchTransaction.setDate(new Date());
        closeBatchTransaction.setTransactionType(TransactionTypeEnum.CLOSE_BATCH);
        return closeBatchTransaction;
    }

    /**
     * Creates receipt duplicate transaction.
     * @return new receipt duplicate transaction
     */
    public Transaction createReceiptDuplicateTransaction() {
        Transaction closeBatchReceiptTransaction = new Transaction();
        closeBatchReceiptTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        closeBatchReceiptTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        closeBatchReceiptTransaction.setDate(new Date());
        // Built the same way as the other non-payment factories; only RECEIPT_DUPLICATE
        // distinguishes it.
        closeBatchReceiptTransaction.setTransactionType(TransactionTypeEnum.RECEIPT_DUPLICATE);
        return closeBatchReceiptTransaction;
    }

    /**
     * Creates subtotal transaction.
     * @return new subtotal transaction
     */
    public Transaction createSubtotalTransaction() {
        Transaction subtotalTransaction = new Transaction();
        subtotalTransaction.setDeviceId(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId());
        subtotalTransaction.setPaymentMethod(PaymentMethodEnum.CARD);
        subtotalTransaction.setDate(new Date());
        // SUBTOTAL is not one of the types onTransactionFinished acts on, so finishing it only
        // refreshes the last-transaction time.
        subtotalTransaction.setTransactionType(TransactionTypeEnum.SUBTOTAL);
        return subtotalTransaction;
    }
}
