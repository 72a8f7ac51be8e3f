/*
 * Shows one transaction read from the fragment arguments. onCreate takes the transaction;
 * onCreateView injects the views, fills them through TransactionDetailBinder in updateViews, and
 * builds one clickable row per receipt in sorted order. A tap on a row opens a
 * TransactionReceiptDetailFragment on the back stack. Without a transaction, the view shows a
 * no-transaction warning and hides the item, merchant and receipt sections.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.adapter.TransactionsReceiptListAdapter;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.view.binder.TransactionDetailBinder;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class TransactionDetailsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = LogUtils.getTag(TransactionDetailsFragment.class);

	/**
	 * Package-private so the view injector can assign them; they are null until onCreateView runs
	 * the injection.
	 */
	TextView dateTextView;
	TextView transactionTypeTextView;
	TextView amountWithCurrencyEditText;
	TextView merchantIdEditText;
	TextView acquirerCodeEditText;
	TextView terminalIdEditText;
	ImageView viewStateImage;
	LinearLayout receiptListView;
	ImageView transactionTypeImage;
	ImageView paymentMethodImage;
	TextView transactionId;
	TextView stateTextView;
	LinearLayout descriptionsLayout;
	TextView descriptionsTextView;
	TextView itemsEditText;
	LinearLayout sectionTransactionItems;
	LinearLayout sectionMerchant;
	LinearLayout sectionTransactionReceipts;
	TextView variableSymbolTextView;
	View variableSymbolLayout;
	TextView textAuthCode;
	LinearLayout authCodeLayout;
	LinearLayout unknownTransactionLayout;
	TextView unknownTransactionTextView;

	private Transaction transaction;
	/**
	 * Transaction types for which an unfinished or unknown state shows the warning section.
	 */
	private static final EnumSet<TransactionTypeEnum> unknownStateTypes = EnumSet
		.of(TransactionTypeEnum.PURCHASE, TransactionTypeEnum.REFUND, TransactionTypeEnum.REVERSE, TransactionTypeEnum.CLOSE_BATCH);

	/**
	 * Adapter over the sorted receipt copy; onClick relies on its positions matching the row order
	 * in receiptListView.
	 */
	private TransactionsReceiptListAdapter receiptAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflate the fragment view
		View view = inflater.inflate(R.layout.fragment_transaction_details, container, false);
		// Injection must come before updateViews, which dereferences the bound fields.
		Views.inject(this, view);
		updateViews();
		if (transaction != null) {
			// Sorting a new list leaves the transaction's own receipt collection in its order;
			// Collections.sort uses TransactionReceipt's natural ordering.
			List<TransactionReceipt> receiptList = new ArrayList<TransactionReceipt>(transaction.getTransactionReceipts());
			Collections.sort(receiptList);
			receiptAdapter = new TransactionsReceiptListAdapter(getActivity(), receiptList);
			for (int i = 0; i < receiptList.size(); i++) {
				// Each row is built with a null convertView and added directly, so row i is
				// adapter item i as long as the container has no other children.
				View rowView = receiptAdapter.getView(i, null, this.receiptListView);
				rowView.setOnClickListener(this);
				this.receiptListView.addView(rowView);
			}
			ActionBar ab = getBaseActivity().getSupportActionBar();
			// Clears any tabs left on the action bar; navigation mode 0 is ActionBar's standard
			// mode.
			ab.removeAllTabs();
			ab.setNavigationMode(0);
		}
		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceStage) {
		// Read before super.onCreate; a missing key leaves transaction null, which updateViews
		// handles.
		transaction = getArguments().getParcelable("transaction_key");
		super.onCreate(savedInstanceStage);
	}

	@Override
	public void onClick(View v) {
		// Scans all children instead of stopping at the match; a row whose adapter item is null is
		// ignored.
		for (int i = 0; i < receiptListView.getChildCount(); i++) {
			if (receiptListView.getChildAt(i) == v) {
				//this is receipt row
				TransactionReceipt transactionReceipt = receiptAdapter.getItem(i);
				if (transactionReceipt != null) {
					showReceiptDetail(transactionReceipt);
				}
			}
		}
	}


	private void updateViews() {
		if (transaction != null) {
			merchantIdEditText.setVisibility(TransactionDetailBinder.getMerchantVisibility(transaction.getPaymentMethod()));
			// The acquirer code shares the merchant visibility rule.
			acquirerCodeEditText.setVisibility(TransactionDetailBinder.getMerchantVisibility(transaction.getPaymentMethod()));
			terminalIdEditText.setVisibility(TransactionDetailBinder.getTerminalVisibility(transaction.getPaymentMethod()));
			descriptionsLayout.setVisibility(TransactionDetailBinder.getDescriptionsVisibility(transaction.getDescriptions()));
			sectionTransactionItems.setVisibility(TransactionDetailBinder.getItemsVisibility(transaction.getItemsDetail()));
			sectionTransactionReceipts.setVisibility(TransactionDetailBinder.getReceiptsVisibility(transaction));
			variableSymbolLayout.setVisibility(TransactionDetailBinder.getVariableSymbolVisibility(transaction.getVariableSymbol()));
			authCodeLayout.setVisibility(TransactionDetailBinder.getAuthCodeVisibility(transaction.getAuthCode()));
			dateTextView.setText(TransactionDetailBinder.formatDate(getActivity(), transaction.getDate()));
			itemsEditText.setText(transaction.getItemsDetail());
			descriptionsTextView.setText(transaction.getDescriptions());
			merchantIdEditText.setText(TransactionDetailBinder.formatMerchantId(transaction.getMerchantId()));
			acquirerCodeEditText.setText(TransactionDetailBinder.formatAcquirerCode(transaction.getAquirerCode()));
			terminalIdEditText.setText(TransactionDetailBinder.formatTerminalId(transaction.getPaymentMethod(), transaction.getDeviceId()));
			transactionTypeTextView.setText(TransactionDetailBinder.getTransactionTypeText(getActivity(), transaction.getTransactionType()));
			amountWithCurrencyEditText.setText(TransactionDetailBinder.formatAmount(getActivity(), transaction));
			transactionId.setText(TransactionDetailBinder.formatTransactionId(transaction));
			stateTextView.setText(TransactionDetailBinder.getStateText(getActivity(), transaction.getFinalState()));
			paymentMethodImage.setImageResource(TransactionDetailBinder.getPaymentMethodImage(transaction.getPaymentMethod()));
			// The state image stays unchanged when the binder has none for this state and payment
			// method.
			if (TransactionDetailBinder.hasStateImage(transaction.getState(), transaction.getPaymentMethod())) {
				viewStateImage.setImageResource(TransactionDetailBinder.getStateImage(transaction.getState(), transaction.getPaymentMethod()));
			}
			int res = TransactionDetailBinder.getTransactionTypeImage(transaction.getTransactionType());
			// 0 means no image for this type, since Android never uses 0 as a resource id.
			if (res != 0) {
				transactionTypeImage.setImageResource(res);
			}
			variableSymbolTextView.setText(transaction.getVariableSymbol());
			textAuthCode.setText(transaction.getAuthCode());
			// The merchant section's visibility is derived from its first child, which must be a
			// LinearLayout.
			sectionMerchant.setVisibility(TransactionDetailBinder.getSectionVisibility((LinearLayout) sectionMerchant.getChildAt(0)));
			TransactionTypeEnum transactionType = transaction.getTransactionType();
			// Example: a PURCHASE with no final state, or with state UNKNOWN, shows the warning; a
			// finished PURCHASE, or an UNKNOWN transaction of a type outside the set, does not.
			if ((!transaction.hasFinalState() || transaction.getState() == TransactionStatesEnum.UNKNOWN)
				&& unknownStateTypes.contains(transactionType)) {
				unknownTransactionLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// With no transaction, only the warning is shown, carrying the no-transaction text.
			unknownTransactionTextView.setText(R.string.no_transaction);
			unknownTransactionLayout.setVisibility(View.VISIBLE);
			sectionTransactionReceipts.setVisibility(View.GONE);
			sectionMerchant.setVisibility(View.GONE);
			sectionTransactionItems.setVisibility(View.GONE);
		}
	}

	private void showReceiptDetail(TransactionReceipt transactionReceipt) {
		TransactionReceiptDetailFragment fragment = TransactionReceiptDetailFragment.newInstance(transaction, transactionReceipt);
		// Added over the details instead of replacing them, and put on the back stack so that Back
		// returns here.
		getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, TAG).addToBackStack(TAG).commit();
	}


	@Override
	public int getTitleRes() {
		// Supplies the title string resource for this screen.
		return R.string.title_activity_transaction_details;
	}
}
