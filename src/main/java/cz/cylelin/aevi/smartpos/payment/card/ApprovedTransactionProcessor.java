/*
 * Runs follow-up work for an approved terminal transaction, branching on its type. A close batch
 * records the date and terminal address and may move the shared TerminalUpdateProcessor out of
 * INIT into ASK_UPDATE or DO_UPDATE. Purchase and refund create a cash receipt through
 * ReceiptProcessor only when the company's country requires one. A test transaction copies a new
 * terminal id from the response into settings and the transaction, then verifies the merchant
 * receipt. MerchantNotFoundException from receipt work is passed to the caller.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.Context;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.receipt.ReceiptBuilder;
import cz.cylelin.aevi.smartpos.ui.helper.CloseBathUpdateHelper;
import cz.cylelin.aevi.smartpos.util.EFTCloseBatchUtils;
import cz.cylelin.aevi.smartpos.util.ReceiptHelper.MerchantNotFoundException;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Helper class for processing approved results
 */
class ApprovedTransactionProcessor {

    private static final String TAG = LogUtils.getTag(ApprovedTransactionProcessor.class);

    /**
     * Receipt and terminal-update collaborators are supplied by the caller, so state changes here
     * are visible to whoever else holds them.
     */
    private final ReceiptProcessor receiptProcessor;

    private final TerminalUpdateProcessor terminalUpdateProcessor;

    ApprovedTransactionProcessor(ReceiptProcessor receiptProcessor, TerminalUpdateProcessor terminalUpdateProcessor) {
        this.receiptProcessor = receiptProcessor;
        this.terminalUpdateProcessor = terminalUpdateProcessor;
    }

    public void process(Transaction tx, TransactionResponse result, Context context, ReceiptBuilder receiptBuilder,
            CashReceiptAmounts cashReceiptAmounts, TransactionsProvider txProvider) throws MerchantNotFoundException {
        if (tx.getTransactionType() == TransactionTypeEnum.CLOSE_BATCH) {
            LogUtils.verbose(TAG, "Processing CLOSE_BATCH transaction");
            // save lastCloseBatch
            String lastDeviceAddress = SettingsHelper.getInstance().getIcmpActivatedDeviceAddress();
            // Close batch date and the terminal address are stored before the update action is
            // looked up for that same address.
            EFTCloseBatchUtils.getInstance().setLastCloseBatchDate();
            // last device address, for which CloseBatch was done
            EFTCloseBatchUtils.getInstance().setLastCloseBatchForTerminal(lastDeviceAddress);

            CloseBathUpdateHelper.UpdateAction updateAction = CloseBathUpdateHelper.getUpdateAction(lastDeviceAddress);

            LogUtils.verbose(TAG, "CloseBatch update action is set to '" + updateAction + "'. " +
                    "TerminalUpdateProcessor's state is '" + terminalUpdateProcessor.getState() + "'");

            // change the update state only while it is still INIT
            if (terminalUpdateProcessor.getState() == TerminalUpdate.INIT) {
                // The state moves only from INIT: an earlier ASK_UPDATE or DO_UPDATE is never
                // overwritten, and any action other than ASK or UPDATE leaves INIT in place.
                if (updateAction == CloseBathUpdateHelper.UpdateAction.ASK) {
                    terminalUpdateProcessor.setState(TerminalUpdate.ASK_UPDATE);
                } else if (updateAction == CloseBathUpdateHelper.UpdateAction.UPDATE) {
                    terminalUpdateProcessor.setState(TerminalUpdate.DO_UPDATE);
                }
            }

        } else if (tx.getTransactionType() == TransactionTypeEnum.PURCHASE
                || tx.getTransactionType() == TransactionTypeEnum.REFUND) {
            //process PURCASE and REFUND
            CountryEnum ce = SettingsHelper.getInstance().getCompanyCountry();
            LogUtils.verbose(TAG, "Processing " + tx.getTransactionType() + " transaction. Selected country is " + ce
                    + (ce.generateCashReceipt() ? ". Cash receipt should be generated." : ""));
            // The cash receipt is built from the first shop item of the provider along with the
            // transaction and the given amounts.
            if (ce.generateCashReceipt()) {

                ShopItemProvider shopItemProvider = new ShopItemProvider(context);
                ShopItem shopItem = shopItemProvider.getFirst();
                receiptProcessor.createCashReceipt(context, receiptBuilder, shopItem, tx, cashReceiptAmounts, txProvider);
            }
        }

        // A separate if, but TEST matches neither earlier branch, so each call runs at most one of
        // the three blocks.
        if (tx.getTransactionType() == TransactionTypeEnum.TEST) {
            /*
            Update the terminal id if needed and process the merchant receipt.
             */
            LogUtils.verbose(TAG, "Processing TEST transaction. Event's terminalId is '" + result.terminalId
                    + "'. Transaction's terminalId is '" + tx.getDeviceId() + "'");

            //if event's terminalId is not empty and is not same as current, we have to save it in preferences and update Transaction's deviceId
            if (!StringUtils.isEmpty(result.terminalId)) {
                // If the response carries a terminal id that differs from the transaction's device
                // id, the new id is saved as the active terminal id and written into the
                // transaction; an empty or equal id changes nothing.
                if (!result.terminalId.equals(tx.getDeviceId())) {
                    SettingsHelper.getInstance().setActiveExternalDeviceTerminalId(result.terminalId);
                    tx.setDeviceId(result.terminalId);
                }
            }

            // Runs after the id update, so the merchant receipt is checked against the current
            // terminal id.
            receiptProcessor.verifyMerchantReceipt(tx);
        }
    }
}
