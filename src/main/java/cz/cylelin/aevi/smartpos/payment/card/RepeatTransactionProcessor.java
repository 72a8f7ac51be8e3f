package cz.cylelin.aevi.smartpos.payment.card;

import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.pos.cloud.DocumentManager;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.util.TransactionFactory;

class RepeatTransactionProcessor {
    /**
     * Creates a copy of the given transaction and attaches a new document to it, so that the transaction can be repeated.
     * The new document header is stored through the given provider.
     * @param transaction old transaction to be repeated
     * @param headerProvider provider used to create and store the new document header
     * @return {@link cz.cylelin.aevi.smartpos.model.transaction.Transaction} copy with a newly generated document header
     * @throws cz.cylelin.aevi.smartpos.util.TransactionFactory.DocumentHeaderException
     */
    static Transaction repeatTransaction(Transaction transaction, DocumentHeaderProvider headerProvider) throws TransactionFactory.DocumentHeaderException {
        // The copy gets a new document derived from the old header; the original transaction is
        // not modified here.
        Transaction tr = TransactionHelper.getInstance().copyTransaction(transaction);
        final DocumentManager documentManager = new DocumentManager(headerProvider);
        tr = TransactionFactory.attachDocument(tr, documentManager, transaction.getDocumentHeader());
        // The new header is inserted only after it is attached, so an exception from
        // attachDocument stores nothing.
        headerProvider.insertHeader(tr.getDocumentHeader());
        return tr;
    }
}
