/*
 * Holds the views of one transaction row and redraws them from a Transaction. It caches the last
 * date, state, type and payment method so that a reused row only redoes the lookups whose value
 * changed. The constructor fills the view fields through Views.inject and then binds the first
 * transaction, and TransactionsListAdapter calls bind again when the row is recycled. Texts,
 * images and backgrounds come from TransactionDetailBinder, while the amount and reference texts
 * are set again on every bind.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.ui.view.binder.TransactionDetailBinder;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Date;

class TransactionsListAdapter$ViewHolder {

    /**
     * Read once, when the class is first used, from the application context's resources, so
     * SmartPosApp must already have its context by then. It picks the one-line or the two-line
     * date format.
     */
    final static boolean isTablet = SmartPosApp.getAppContext().getResources().getBoolean(R.bool.isTablet);

    TextView amountTextView;

    TextView dateTextView;

    TextView stateTextView;

    TextView transactionTypeTextView;

    TextView referenceTextView;

    ImageView viewStateImage;

    ImageView transactionTypeImage;

    ImageView paymentMethodImage;

    /**
     * Last values drawn into the row; they start at 0 or null and are compared with each new
     * transaction to skip unchanged work.
     */
    long dateMillis;
    TransactionStatesEnum state;
    TransactionTypeEnum transactionType;
    PaymentMethodEnum paymentMethod;

    public TransactionsListAdapter$ViewHolder(View view, Transaction transaction) {
        Views.inject(this, view);
        bind(view, transaction);
    }

    private void setState(TransactionStatesEnum state, PaymentMethodEnum paymentMethod) {
        if (this.state == null || this.state != state) {
            stateTextView.setText(TransactionDetailBinder.getStateText(stateTextView.getContext(), state));
            viewStateImage.setImageResource(TransactionDetailBinder.getStateImage(state, paymentMethod));
            this.state = state;
        }
    }

    private void setDate(Date date) {
        // Compares epoch milliseconds, so two Date objects for the same instant count as
        // unchanged.
        if (dateMillis != date.getTime()) {
            if(isTablet) {
                dateTextView.setText(FormatUtils.formatDateTime(date));
            } else {
                // Phones show date and time on separate lines
                String day = FormatUtils.formatDate(date, "dd.MM.yyyy");
                String time = FormatUtils.formatDate(date, "HH:mm:ss");
                dateTextView.setText(day + "\n" + time);
            }
            dateMillis = date.getTime();
        }
    }

    private void bindTypeAndAmount(View view, Transaction transaction) {
        amountTextView.setText(TransactionDetailBinder.getAmountText(amountTextView.getContext(), transaction));
        if (transactionType != transaction.getTransactionType()) {
            int transactionTypeImageResId = TransactionDetailBinder.getTransactionTypeImage(transaction.getTransactionType());
            // A resource id of 0 means there is no image for this type, so the previous image is
            // kept.
            if (transactionTypeImageResId != 0) {
                transactionTypeImage.setImageResource(transactionTypeImageResId);
            }
            transactionTypeTextView.setText(TransactionDetailBinder.getTransactionTypeText(transactionTypeTextView.getContext(), transaction.getTransactionType()));
            view.setBackgroundResource(TransactionDetailBinder.getTransactionTypeBackground(transaction.getTransactionType()));
            transactionType = transaction.getTransactionType();
        }
    }

    private void bindPaymentMethod(View view, Transaction transaction) {
        referenceTextView.setText(TransactionDetailBinder.getReferenceText(transaction));

        if (paymentMethod != transaction.getPaymentMethod()) {
            paymentMethodImage.setImageResource(TransactionDetailBinder.getPaymentMethodImage(transaction.getPaymentMethod()));
            if (this.transactionType != transaction.getTransactionType()) {
                view.setBackgroundResource(TransactionDetailBinder.getTransactionBackground(transaction));
            }
        }
        paymentMethod = transaction.getPaymentMethod();
    }

    /**
     * Order matters: bindPaymentMethod runs before bindTypeAndAmount, so when the type changes,
     * the background from getTransactionTypeBackground replaces the one set from
     * getTransactionBackground.
     */
    public void bind(View view, Transaction transaction) {
        bindPaymentMethod(view, transaction);
        setDate(transaction.getDate());
        setState(transaction.getState(), transaction.getPaymentMethod());
        bindTypeAndAmount(view, transaction);
    }
}
