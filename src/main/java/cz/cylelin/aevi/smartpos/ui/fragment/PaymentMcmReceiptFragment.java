/*
 * Shows the approved outcome of a payment: the formatted amount, a green state bar and the
 * customer receipt. newInstance packs the transaction and receipt into arguments, and onCreate
 * reads them back together with a called_by_api flag. onCreateView inflates the layout, binds
 * views and reveals the send button, plus the print button when a printer is configured, then
 * fills everything in. A tap on the state bar finishes the payment, either by posting
 * TransactionDone on the shared bus or through the host activity; the send and print buttons
 * delegate to the host. The fragment stays registered on the bus while its view exists.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.bus.TransactionDone;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentMcmActivity;
import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Fragment displaying result of transaction and customer receipt
 */
public class PaymentMcmReceiptFragment extends BaseFragment {

    private static final String logTag = LogUtils.getTag(PaymentMcmReceiptFragment.class);

    // UI references
    ReceiptView receiptView;
    TextView priceView;
    TextView stateView;
    LinearLayout stateLayout;
    ImageView stateIcon;
    ProgressBar progressBar;
    View sendReceiptButton;
    View printReceiptButton;


    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private PaymentActivity activity;

    /**
     * Read from the called_by_api argument. newInstance does not set it, so it stays false unless
     * a caller adds it to the arguments.
     */
    private boolean calledByApi;
    private Transaction transaction;
    private TransactionReceipt receipt;


    /**
     * With calledByApi the result goes out as a TransactionDone event carrying the transaction.
     * Otherwise the host activity closes the payment itself, and nothing happens while the
     * fragment is detached.
     */
    private void finishPayment() {
        if (calledByApi) {
            SmartPosBus.getBus().post(new TransactionDone(transaction));
        } else if (activity != null) {
            activity.finishPayment();
        }
    }

    public static PaymentMcmReceiptFragment newInstance(Transaction transaction, TransactionReceipt receipt) {
        PaymentMcmReceiptFragment fragment = new PaymentMcmReceiptFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads; the receipt is stored under cashReceipt.
        args.putParcelable("transaction", transaction);
        args.putParcelable("cashReceipt", receipt);
        fragment.setArguments(args);
        return fragment;
    }

    private void showReceipt() {
        // Needs the transaction and its currency code, so this runs only after onCreate has read
        // the arguments. The amount is formatted with the currency's numeric code.
        priceView.setText(FormatUtils.formatPriceWithCurrencyCode(transaction.getAmount(), transaction.getCurrencyCode().getNumericCode(), getActivity()));
        //set SUCCESS layout
        stateLayout.setBackgroundColor(getResources().getColor(R.color.green));

        // Swapping the progress bar for the state icon makes the bar read as finished rather than
        // pending.
        progressBar.setVisibility(View.GONE);
        stateIcon.setVisibility(View.VISIBLE);
        stateView.setText(getString(R.string.transaction_state_approved));
        //setup Receipt
        receiptView.setReceipt(receipt);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The matching unregister is in onDestroyView, so the registration spans the view's
        // lifetime.
        SmartPosBus.getBus().register(this);

        View rootView = inflater.inflate(R.layout.fragment_payment_mcm_receipt, container, false);
        // Must run before the visibility calls and showReceipt below, since they use the bound
        // fields.
        Views.inject(PaymentMcmReceiptFragment.this, rootView);

        sendReceiptButton.setVisibility(View.VISIBLE);
        // When no printer is configured, the print button keeps its visibility from the layout.
        if (SettingsHelper.getInstance().isPrinterConfigured()) {
            printReceiptButton.setVisibility(View.VISIBLE);
        }

        showReceipt();

        return rootView;
    }


    /**
     * Attaching to a host that is not a PaymentActivity fails with ClassCastException at the cast
     * below.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is PaymentMcmActivity, or ApiRequestActivity for a payment requested by another
        // application.
        this.activity = (PaymentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transaction = getArguments().getParcelable("transaction");
        receipt = getArguments().getParcelable("cashReceipt");

        calledByApi = getArguments().getBoolean("called_by_api");
    }


    /**
     * All three injected listeners call this, and the view id selects the action; any other id
     * does nothing. The send and print cases call the host directly, so they need the fragment to
     * be attached.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.layout_state:
                finishPayment();
                break;
            case R.id.btn_send_receipt:
                activity.exportReceipt();
                break;
            case R.id.btn_print_receipt:
                activity.printReceipt();
                break;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_payment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference dropped, finishPayment skips the host call after detach.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An IllegalArgumentException from unregister is swallowed, so it does not propagate out
        // of view teardown.
        try {
            SmartPosBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
        }
    }

}
