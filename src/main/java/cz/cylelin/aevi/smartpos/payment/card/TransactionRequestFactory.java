/*
 * Maps a transaction, by its type, to the terminal library's request event and wraps the event in
 * a request whose execute posts it on the shared bus. Types that need data are checked here, and
 * any missing piece leaves the event null. The request then reports itself as not ready, and
 * execute does nothing.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.TransactionCloseBatchRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionEmvReceiptRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionPurchaseRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionReceiptDuplicateRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionRefundRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionReverseRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionSubtotalRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionTestRequest;
import cz.cylelin.smartpos.bus.event.device.TransactionUpdateRequest;

/**
 * Creates the request that hands a card transaction to the terminal library: executing it posts the
 * library's request event for the transaction type on the bus.
 */
class TransactionRequestFactory {

    /**
     * Posts a prepared request event; a request missing its data (amount, currency, reversed id)
     * is not ready and posts nothing.
     */
    private static class BusTransactionRequest implements TransactionRequest {

        private final Object event;

        BusTransactionRequest(Object event) {
            this.event = event;
        }

        @Override
        public void execute() {
            // Guards the post so that a null event is never posted; calling execute on a request
            // that is not ready does nothing.
            if (isReady()) {
                SmartPosBus.getBus().post(event);
            }
        }

        @Override
        public boolean isReady() {
            return event != null;
        }
    }

    static TransactionRequest createRequest(Transaction transaction, String reverseId) {
        Object event = null;
        // A null type throws NullPointerException here, as any switch on a null enum does.
        switch (transaction.getTransactionType()) {
            case PURCHASE:
                // The variable symbol is passed as it is, even when null; only the amount and the
                // currency are required.
                if (transaction.getAmount() != null && transaction.getCurrencyCode() != null) {
                    event = new TransactionPurchaseRequest(transaction.getAmount(), transaction.getCurrencyCode(),
                            transaction.getVariableSymbol());
                }
                break;
            case REFUND:
                if (transaction.getAmount() != null && transaction.getCurrencyCode() != null) {
                    event = new TransactionRefundRequest(transaction.getAmount(), transaction.getCurrencyCode(),
                            transaction.getVariableSymbol());
                }
                break;
            case REVERSE:
                // A reversal needs the id of the transaction it reverses instead of a currency.
                // Example: a REVERSE transaction with an amount but a null reverseId gives a
                // request that is not ready.
                if (transaction.getAmount() != null && reverseId != null) {
                    event = new TransactionReverseRequest(transaction.getAmount(), reverseId);
                }
                break;
            case CLOSE_BATCH:
                // Batch close, test, update, duplicate, subtotal and EMV receipt carry no data, so
                // their requests are always ready.
                event = new TransactionCloseBatchRequest();
                break;
            case TEST:
                event = new TransactionTestRequest();
                break;
            case UPDATE:
                event = new TransactionUpdateRequest();
                break;
            case RECEIPT_DUPLICATE:
                event = new TransactionReceiptDuplicateRequest();
                break;
            case SUBTOTAL:
                event = new TransactionSubtotalRequest();
                break;
            case EMV_RECEIPT:
                event = new TransactionEmvReceiptRequest();
                break;
        }
        // A type without a case here also leaves the event null and gives a request that is not
        // ready.
        return new BusTransactionRequest(event);
    }
}
