/*
 * Screen showing one transaction's details. createIntent puts the transaction under the key that
 * the details fragment reads from its arguments, and resolveFragment keeps an existing fragment or
 * creates a new TransactionDetailsFragment.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.content.Context;
import android.content.Intent;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;

public class TransactionDetailsActivity extends BaseActivity {

	public static Intent createIntent(Context context, Transaction transaction) {
		Intent intent = new Intent(context, TransactionDetailsActivity.class);
		intent.putExtra("transaction_key", transaction);
		return intent;
	}

	@Override
	protected Object resolveFragment(Object pinFragment) {
		if (pinFragment == null) {
			return new TransactionDetailsFragment();
		} else {
			return pinFragment;
		}
	}
}
