/*
 * Static helpers for deleting transactions. They build the warning, confirmation and type-choice
 * dialogs, and turn a chosen TransactionDeleteType into the transactions to remove. A month count
 * of -1 means all transactions; a positive count selects those older than that many months before
 * now.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ParcelableListDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionDeleteHelper {

	public static DialogFragment createNoTransactionDialog(Context context) {
		return MessageDialogFragment.newInstance(context.getString(R.string.warning),
			context.getString(R.string.no_transaction_to_delete), R.drawable.ic_action_warning);

	}

	public static DialogFragment createDeleteConfirmDialog(Context context, int dialogTag, int rqCode, int rqCancelCode) {
		return MessageDialogFragment.newInstanceWithButtons(context.getString(R.string.warning),
			context.getString(R.string.delete_transactions_question), R.drawable.ic_action_warning, dialogTag, rqCode, rqCancelCode,
			R.string.continue_noun, android.R.string.cancel, R.string.do_backup_first);
	}

	public static DialogFragment createTypeChooserDialog(Context context, Parcelable[] values, int dialogTag, int rqCode) {
		return ParcelableListDialogFragment.create(
			context.getString(R.string.which_transaction_delete),
			R.drawable.ic_question_mark_48_black,
			values, dialogTag, rqCode);
	}

	/**
	 * Calendar.add adjusts the day to fit the month, so one month before March 31 gives the last
	 * day of February, and the current time of day is kept.
	 */
	private static Date monthsAgo(int months) {
		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.MONTH, -months);
		return cl.getTime();
	}

	/**
	 * @param selectedType type selected by user
	 * @param tProvider    provider of transactions
	 * @return list of transactions to delete or null if the provider or the type is null. Empty
	 * list means there are no transactions to delete.
	 */
	public static List<Transaction> getTransactionsToDelete(TransactionDeleteType selectedType, TransactionsProvider tProvider) {
		List<Transaction> toDel;
		if (tProvider == null || selectedType == null) {
			toDel = null;
		} else {
			// Example: getMonths() of 6 queries transactions older than the same moment six months
			// ago, while -1 takes everything from getAll.
			switch (selectedType.getMonths()) {
				case -1:
					toDel = tProvider.getAll();
					break;
				default:
					toDel = tProvider.getOlderThan(monthsAgo(selectedType.getMonths()));

			}
		}
		return toDel;
	}

	static boolean hasTransactionsToDelete(int monthLimit, TransactionsProvider tProvider) {
		// -1 short-circuits to true without querying the provider; any other limit counts the
		// transactions older than that many months.
		return monthLimit == -1 || tProvider.countOlderThan(monthsAgo(monthLimit)) > 0;
	}

}
