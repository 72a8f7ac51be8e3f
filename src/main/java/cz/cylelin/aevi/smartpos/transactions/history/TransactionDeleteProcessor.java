/*
 * Deletion hook that removes a transaction's signature file from the given directory. A missing
 * file is skipped, and a failed delete is only logged, not thrown.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.task.ItemsDeleteAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;

/**
 * Hook for transaction deletion. We need it for removing signatures files.
 *
 */
class TransactionDeleteProcessor implements ItemsDeleteAsyncTask.ItemDeleteProcessor<Transaction> {

	private static final String TAG = LogUtils.getTag(TransactionDeleteProcessor.class);

	private final File directory;

	public TransactionDeleteProcessor(File directory) {
		this.directory = directory;
	}

	@Override
	public void process(Transaction t) {
		if (t.isHasSignature()) {
			// The file name comes from the transaction and is resolved relative to the directory.
			File sigFile = new File(directory, t.getSignatureFileName());
			if (sigFile.exists()) {
				if (!sigFile.delete()) {
					LogUtils.warn(TAG, "Cannot delete signature file '" + sigFile + "'");
				}
			}
		}
	}
}
