/*
 * Runs one MCM payment on screen: it shows the amount and a QR code of the transaction's payment
 * ID, polls the payment status, and shows each answer in a coloured state bar. onCreate loads the
 * transaction and request, and onCreateView binds the views and starts in CREATED. onResume starts
 * a timer that posts status requests, and onStart and onStop register the fragment on the bus so
 * onMcmTransactionStatusResponse receives the answers. Each answer reloads the transaction from
 * the database and updates its state. The payment then keeps polling, ends in EXPIRED or DECLINED
 * with a tap to finish, or on APPROVED stores a cash receipt and hands it to the host activity.
 * transaction, transactionState, checkingDate and qrBitmap hold this progress and are saved to and
 * restored from the instance state bundle.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.TransactionDone;
import cz.cylelin.aevi.smartpos.helpers.QRCodeEncoder;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.ReceiptLogoProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.receipt.ReceiptBuilder;
import cz.cylelin.aevi.smartpos.receipt.ReceiptViewHelper;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.ui.helper.OnClickIdListener;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionStatusRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionStatusResponse;
import cz.cylelin.smartpos.helper.McmSettings;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Payment fragment for MCM payments using a QR code.
 */
public class PaymentMcmFragment extends BaseFragment {

    private static final String logTag = LogUtils.getTag(PaymentMcmFragment.class);

    /**
     * Screen states drawn by showState, kept apart from the stored TransactionStatesEnum; DECLINED
     * here also covers reversals.
     */
    enum TransactionState {
        IN_PROCESS, CREATED, ASSIGNED, CONNECTION_ERROR, DECLINED, EXPIRED, APPROVED

    }
    /**
     * The only action id OnClickFactory accepts; its listener ends the payment through
     * finishPayment.
     */
    private static final int termRepeat = 321;

    /**
     * After this date a transaction that is still pending gets reversed.
     */
    private Date checkingDate;
    /**
     * Transaction date plus the MCM timeout.
     */
    private Date timeoutDate;
    /**
     * Is called by API, send transaction done event after success transaction.
     */
    private boolean calledByApi;
    /**
     * Click listener which can changed based on transaction state.
     */
    private OnClickIdListener clickListener;
    /**
     * Created on first use by getTransactionsProvider, so read it only through that method.
     */
    private TransactionsProvider transactionsProvider;
    /**
     * Last state drawn by showState, null until the first call; saved under lastState.
     */
    private TransactionState transactionState;
    private TransactionRequest transactionRequest;
    private Transaction transaction;
    /**
     * Replaced in every onResume and cancelled on pause or when the transaction ends; a cancelled
     * Timer can't take new tasks, so a fresh one is needed each time.
     */
    private Timer pollTimer;
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private PaymentReceiptActivity receiptActivity;
    private OnClickFactory onClickFactory;
    /**
     * Bitmap qr image. Save it here so it wouldn't be created on every request.
     */
    private Bitmap qrBitmap;

    /**
     * Filled by PaymentMcmFragment$$ViewInjector from the inflated layout and null before
     * onCreateView.
     */
    ImageView qrImage;
    TextView trId;
    TextView price;
    TextView state;
    LinearLayout stateLayout;
    ImageView right;
    ProgressBar progressBar;
    Button repeatPayment;

    /**
     * This method asynchron run, so some data can change.
     */
    final void sendStatusRequest() {
        // No request is posted until the transaction has a payment ID; the answer arrives at
        // onMcmTransactionStatusResponse, which checks it against this ID.
        if (transaction.getPaymentId() != null) {
            SmartPosBus.getBus().post(new McmTransactionStatusRequest(transaction.getPaymentId()));
        }
    }

    /**
     * Builds the cash receipt content for the current transaction.
     *
     * @return receipt builder with the receipt content.
     */
    private ReceiptBuilder buildReceipt() {
        ReceiptBuilder builder = new ReceiptBuilder();
        // The first shop item and the amounts passed under cash_receipt_amounts go to
        // ReceiptViewHelper, which fills the builder with the transaction's receipt content.
        ShopItem item = new ShopItemProvider(getActivity()).getFirst();
        CashReceiptAmounts cashReceiptAmounts = (CashReceiptAmounts) getArguments().getParcelable(
                "cash_receipt_amounts");

        ReceiptViewHelper.fillReceipt(getActivity(), builder, item, transaction, cashReceiptAmounts);
        return builder;
    }

    private void notifyActivity() {
        // Gives the host the current transaction object; it is called again after each database
        // reload so the host holds the fresh instance.
        receiptActivity.setTransaction(transaction);
    }

    /**
     * Marks the transaction as expired and stops polling.
     */
    private void expire() {
        // Unregistering first stops later status answers from changing the screen; the caller has
        // already set the transaction's state from the status string.
        SmartPosBus.getBus().unregister(this);
        transaction.setReversal(false);
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        showState(TransactionState.EXPIRED);
    }

    /**
     * Finish transaction. This action is called after payment on close action
     * stop payment.
     */
    final void finishPayment() {
        // An API caller gets a TransactionDone event carrying the transaction; otherwise the host
        // activity finishes the payment, and nothing happens while detached.
        if (calledByApi) {
            SmartPosBus.getBus().post(new TransactionDone(transaction));
        } else {
            if (receiptActivity != null)
                receiptActivity.finishPayment();
        }
    }

    /**
     * Create QR code from the payment
     *
     * @param paymentId payment id
     * @return bitmap qr code.
     */
    private Bitmap createQrCode(Long paymentId) {
        // Without a payment ID there is nothing to encode: the error is logged and null returned,
        // so the QR view later shows no image.
        if (paymentId == null) {
            LogUtils
                    .errorMessage(
                    logTag,
                    "Cannot create qr for transaction " + transaction.getId()
                    + ". It does not have payment ID. Payment id of transaction is null.");
            return null;
        }
        Bitmap b = null;
        // The QR side length in pixels comes from the mcm_qr_size dimension resource.
        QRCodeEncoder qr = new QRCodeEncoder(
                getResources().getDimensionPixelSize(R.dimen.mcm_qr_size));
        try {
            // The code holds the payment ID's decimal text, e.g. 1234 encodes "1234"; any encoding
            // failure is logged at debug level and leaves b null.
            b = qr.encode(paymentId.toString());
        } catch (Exception e) {
            Log.d(logTag, "Cannot create QR for " + paymentId, e);
        }
        return b;
    }

    /**
     * Build receipt to TransactionReceipt class.
     *
     * @param builder receipt builder
     * @return Builded transaction receipt.
     */
    private TransactionReceipt buildTransactionReceipt(ReceiptBuilder builder) {
        TransactionReceipt receipt = new TransactionReceipt();
        // The type code marks this receipt as a cash receipt.
        receipt.setType(ReceiptTypeEnum.CASH_RECEIPT.getCode());
        receipt.setText(builder.toText(getActivity()));
        ReceiptLogoProvider logoProvider = new ReceiptLogoProvider(getActivity());
        // The logo is attached only when the receipt-logo setting is on; otherwise it is null.
        receipt.setLogo(SettingsHelper.getInstance().isReceiptLogo() ? logoProvider.getCurrent() : null);
        return receipt;
    }

    private TransactionsProvider getTransactionsProvider() {
        if (transactionsProvider == null) {
            transactionsProvider = new TransactionsProvider(getActivity());
        }
        return transactionsProvider;
    }

    private void saveReceipt(TransactionReceipt transactionReceipt) {
        // The receipt is appended to the transaction's list, then the whole transaction is
        // written, so the receipt is stored with it.
        transaction.getTransactionReceipts().add(transactionReceipt);
        getTransactionsProvider().update(transaction);
    }

    /**
     * Switch fragment's state.
     *
     * @param state state to show.
     */
    private void showState(TransactionState state) {
        // Redraws only on a change; because transactionState starts null, the first call always
        // draws.
        if (transactionState != state) {
            String stateInfo;
            String transactionIdValue = "";
            // Defaults describe an error screen: red bar, QR shown, no arrow, spinner or repeat
            // button, and empty ID text. Each case overrides only what differs.
            int backgroundColor = getResources().getColor(R.color.red);
            int qrVisibility = View.VISIBLE;
            int rightVisibility = View.GONE;
            int progressVisibility = View.GONE;
            int repeatVisibility = View.GONE;

            switch (state) {
                case IN_PROCESS:
                    progressVisibility = View.VISIBLE;
                    stateInfo = getString(R.string.transaction_state_inprocess);
                    backgroundColor = getResources().getColor(R.color.blue);
                    // INVISIBLE hides the QR while the payment is in process but keeps its space
                    // in the layout.
                    qrVisibility = View.INVISIBLE;
                    break;
                case ASSIGNED:
                    progressVisibility = View.VISIBLE;
                    stateInfo = getString(R.string.transaction_state_assigned);
                    backgroundColor = getResources().getColor(R.color.blue);
                    transactionIdValue = StringUtils.toStringOrNull(transaction.getPaymentId(), false);
                    break;
                case CREATED:
                    progressVisibility = View.VISIBLE;
                    stateInfo = getString(R.string.transaction_state_created);
                    backgroundColor = getResources().getColor(R.color.blue);
                    transactionIdValue = StringUtils.toStringOrNull(transaction.getPaymentId(), false);
                    break;
                case DECLINED:
                    // A reversal reuses the DECLINED screen with its own text; declineTransaction
                    // sets the reversal flag before calling here.
                    if (transaction.isReversal()) {
                        stateInfo = getString(R.string.transaction_state_reversal);
                    } else {
                        stateInfo = getString(R.string.transaction_state_declined);
                    }
                    // Ending states make the state bar tappable so the user can finish the
                    // payment.
                    clickListener = onClickFactory.createListener(termRepeat);
                    rightVisibility = View.VISIBLE;
                    repeatVisibility = View.VISIBLE;
                    transactionIdValue = StringUtils.toStringOrNull(transaction.getPaymentId(), false);
                    break;
                case EXPIRED:
                    stateInfo = getString(R.string.transaction_state_expired);
                    clickListener = onClickFactory.createListener(termRepeat);
                    rightVisibility = View.VISIBLE;
                    repeatVisibility = View.VISIBLE;
                    transactionIdValue = StringUtils.toStringOrNull(transaction.getPaymentId(), false);
                    break;
                case CONNECTION_ERROR:
                    // A connection error shows no payment ID and hides the QR.
                    clickListener = onClickFactory.createListener(termRepeat);
                    stateInfo = getString(R.string.transaction_state_connection_error);
                    rightVisibility = View.VISIBLE;
                    repeatVisibility = View.VISIBLE;
                    qrVisibility = View.INVISIBLE;
                    break;
                case APPROVED:
                    stateInfo = getString(R.string.transaction_state_approved);
                    backgroundColor = getResources().getColor(R.color.green);
                    transactionIdValue = StringUtils.toStringOrNull(transaction.getPaymentId(), false);
                    rightVisibility = View.VISIBLE;
                    break;
                default:
                    throw new IllegalArgumentException("Not supported transaction state " + state);
            }

            this.state.setText(stateInfo);
            stateLayout.setBackgroundColor(backgroundColor);
            progressBar.setVisibility(progressVisibility);
            right.setVisibility(rightVisibility);
            stateLayout.setOnClickListener(clickListener);
            qrImage.setVisibility(qrVisibility);
            // The cached bitmap is set again on every redraw; a null bitmap clears the image.
            qrImage.setImageBitmap(qrBitmap);
            trId.setText(transactionIdValue);
            repeatPayment.setVisibility(repeatVisibility);
            // Recorded only after the views are updated, so an exception above leaves the old
            // state and the same state can be drawn again.
            transactionState = state;
        }
    }

    /**
     * Polling and listening stop before the state changes, so no later answer overwrites the
     * decline. true stores REVERSAL and false stores DECLINED; both draw the DECLINED screen.
     */
    private void declineTransaction(boolean isReversal) {
        SmartPosBus.getBus().unregister(this);
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        transaction.setReversal(isReversal);
        if (isReversal) {
            transaction.setState(TransactionStatesEnum.REVERSAL);
        } else {
            transaction.setState(TransactionStatesEnum.DECLINED);
        }
        showState(TransactionState.DECLINED);
    }

    /**
     * Redraws the state saved by onSaveInstanceState; if none was saved, the views stay as
     * inflated.
     */
    private void restoreState(Bundle savedInstanceState) {
        TransactionState lastState = (TransactionState) savedInstanceState
                .getSerializable("lastState");
        if (lastState != null) {
            showState(lastState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_mcm_qr, container, false);
        // Views must be bound before showState below touches them.
        Views.inject(this, rootView);
        // onAttach runs before this, so receiptActivity is already set here.
        notifyActivity();

        CashReceiptAmounts cashReceiptAmounts = (CashReceiptAmounts) getArguments().getParcelable(
                "cash_receipt_amounts");
        // The price text is the final amount from cash_receipt_amounts, formatted with the symbol
        // of the request's currency.
        String price = FormatUtils.formatPriceWithCurrencySymbol(cashReceiptAmounts.getFinalAmount(),
                transactionRequest.currency.getSymbol(), getActivity());
        this.price.setText(price);
        if (savedInstanceState == null) {
            // A bitmap kept from an earlier view or restored in onCreate is reused instead of
            // encoded again.
            if (qrBitmap == null) {
                qrBitmap = createQrCode(transaction.getPaymentId());
            }
            showState(TransactionState.CREATED);
            // checkingDate is now plus the MCM timeout, set only on fresh creation. For example,
            // with a 120000 ms timeout and a view created at time T, a still-pending payment is
            // reversed by any answer after T plus two minutes.
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.MILLISECOND, McmSettings.getInstance().getTimeoutMillis(getActivity()));
            checkingDate = endDate.getTime();
        } else {
            restoreState(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PaymentReceiptActivity, and onCreate also casts it to
        // PaymentActivity; a host that isn't both fails with ClassCastException.
        receiptActivity = (PaymentReceiptActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt on every creation because the factory holds this instance.
        onClickFactory = new OnClickFactory(this);
        if (savedInstanceState == null) {
            // On first creation the request and the transaction's database row id come from the
            // arguments, and the transaction is loaded from the database.
            transactionRequest = (TransactionRequest) getArguments().getParcelable("transaction_request");
            calledByApi = ((PaymentActivity) getActivity()).isCalledByApi();
            int transactionIdDb = getArguments().getInt("transactionIdDb");
            transaction = getTransactionsProvider().getById(transactionIdDb);
        } else {
            // On re-creation every value comes from the keys written by onSaveInstanceState.
            transactionRequest = (TransactionRequest) savedInstanceState.getParcelable("transaction_request");
            calledByApi = savedInstanceState.getBoolean("called_by_api");
            transaction = (Transaction) savedInstanceState.getParcelable("transaction");
            // -1 marks a missing value, so checkingDate stays null when none was saved.
            long checkindDateTime = savedInstanceState.getLong("transaction_end_checking_date", -1);
            if (checkindDateTime >= 0) {
                checkingDate = new Date(checkindDateTime);
            }
            qrBitmap = (Bitmap) savedInstanceState.getParcelable("qr_code");

            // timeoutDate is checked with containsKey instead of a sentinel value.
            if (savedInstanceState.containsKey("transaction_timeout_date")) {
                timeoutDate = new Date(savedInstanceState.getLong("transaction_timeout_date"));
            }
        }
    }

    public void onButton(View view) {
        // Only the repeat button is handled: it finishes the host activity directly, while the
        // state bar goes through finishPayment.
        switch (view.getId()) {
            case R.id.btn_payment_repeat:
                getActivity().finish();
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
        receiptActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every key that onCreate reads back; the two dates are stored as epoch
        // milliseconds and only when set, and the QR bitmap is stored as a Parcelable.
        outState.putSerializable("lastState", transactionState);
        outState.putParcelable("transaction_request", transactionRequest);
        outState.putBoolean("called_by_api", calledByApi);
        outState.putParcelable("transaction", transaction);
        if (checkingDate != null) {
            outState.putLong("transaction_end_checking_date", checkingDate.getTime());
        }
        outState.putParcelable("qr_code", qrBitmap);
        if (timeoutDate != null) {
            outState.putLong("transaction_timeout_date", timeoutDate.getTime());
        }
    }

    /**
     * The fragment registers on every start. onStop and the terminal handlers unregister it, and
     * onStop tolerates a double unregister.
     */
    @Override
    public void onStart() {
        super.onStart();
        SmartPosBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            SmartPosBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            // The fragment may have been unregistered already when the
            // transaction finished, so this can be ignored.
        }
    }

    /**
     * Handles an MCM transaction status response
     *
     * This can be one of ASSIGNED INPROCESS EXPIRED APPROVED DECLINED
     *
     * @param event The MCM transaction status response
     * @see McmTransactionStatusResponse
     */
    @Subscribe
    public void onMcmTransactionStatusResponse(McmTransactionStatusResponse event) {

        LogUtils.verbose(logTag, "Got McmTransactionStatusResponse " + event + ". Current transaction has PaymentId="
                + transaction.getPaymentId());

        // Check, if this status response matches locally saved transactionID
        if ((event.transactionId != null) && (event.transactionId.equals(transaction.getPaymentId()))) {

            // get the current transaction
            transaction = getTransactionsProvider().getByMcmPaymentId(transaction.getPaymentId());

            // stop server communication when transaction has already reached final state!
            boolean hasFinalState = transaction.hasFinalState();
            // In a final state no further requests are sent, but this answer is still processed
            // below.
            if (hasFinalState) {
                LogUtils.verbose(logTag, "Transaction is already in final state. Canceling timer (if exists).");
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
            }

            String state = event.state;

            // No state: reverse the transaction once the checking date has passed
            if (event.state == null || event.state.isEmpty()) {
                if (new Date().after(checkingDate)) {
                    declineTransaction(true);
                }
                // always store the transaction
                getTransactionsProvider().update(transaction);
                return;
            }

            if (state != null && state.length() > 0) {
                LogUtils.verbose(logTag, "Processing transaction status '" + state + "'");
                notifyActivity();

                // valueOf needs the exact constant name, case included, and throws
                // IllegalArgumentException for any other string before the case-insensitive
                // branches below run.
                transaction.setState(TransactionStatesEnum.valueOf(state)); //Just for saving to db
                // timeoutDate is fixed once from the transaction's own date plus the MCM timeout
                // and kept for later answers. For example, a transaction dated T with a 120000 ms
                // timeout gets T plus two minutes.
                if (timeoutDate == null) {
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(transaction.getDate());
                    endDate.add(Calendar.MILLISECOND, McmSettings.getInstance().getTimeoutMillis(getActivity()));
                    timeoutDate = endDate.getTime();
                }
                // Set text field according to request state

                boolean isApproved = false;
                if (state.equalsIgnoreCase("EXPIRED")) {
                    expire();
                } else if (state.equalsIgnoreCase("ASSIGNED"))
                // Todo: use constant or enum for reading state
                {
                    showState(TransactionState.ASSIGNED);
                } else if (state.equalsIgnoreCase("INPROCESS")) {
                    showState(TransactionState.IN_PROCESS);
                } else if (state.equalsIgnoreCase("APPROVED")) {
                    // Approval stops listening and keeps the auth code; the receipt is built only
                    // after the transaction is saved below.
                    SmartPosBus.getBus().unregister(this);
                    isApproved = true;
                    transaction.setAuthCode(event.authCode);
                    transaction.setReversal(false);
                    // Dispatch success
                } else if (state.equalsIgnoreCase("DECLINED")) // Todo: use
                // constant
                // or enum
                // for
                // reading
                // state
                {
                    // Dispatch failure: declined response
                    declineTransaction(false);
                }

                // Reversal after checkingDate applies only to answers that are neither approved
                // nor already ending. For example, ASSIGNED arriving after checkingDate first
                // draws ASSIGNED, then becomes REVERSAL.
                if (!state.equalsIgnoreCase("APPROVED")) {
                    // a transaction still pending after the checking date is reversed
                    if (!state.equalsIgnoreCase("EXPIRED") && !state.equalsIgnoreCase("DECLINED")
                            && checkingDate != null && new Date().after(checkingDate)) {
                        declineTransaction(true);
                    }
                }

                // EXPIRED reaches this check through the state set from the status string;
                // DECLINED and REVERSAL come from declineTransaction.
                if ((transaction.getState() == TransactionStatesEnum.DECLINED || transaction.getState() == TransactionStatesEnum.REVERSAL || transaction.getState() == TransactionStatesEnum.EXPIRED)
                        && (transaction.getDocumentHeader() != null)) {
                    // after failure, make documentHeader as "unused" so it can be used again
                    transaction.getDocumentHeader().setDocumentNumber(null);
                    new DocumentHeaderProvider(getActivity()).updateHeader(transaction.getDocumentHeader());

                }
                // always store the transaction
                getTransactionsProvider().update(transaction);

                // The receipt is built from the saved transaction, then saveReceipt appends it and
                // stores it, and the host shows it.
                if (isApproved) {
                    receiptActivity.setTransaction(transaction);
                    TransactionReceipt transactionReceipt = buildTransactionReceipt(buildReceipt());
                    saveReceipt(transactionReceipt);
                    receiptActivity.showReceipt(transactionReceipt);
                }
            }
        } else {
            // An answer for another payment is only logged and changes nothing.
            LogUtils.warn(logTag, "transactionIDs do not match! Event='" + event.transactionId + "'; transaction='"
                    + transaction.getPaymentId() + "'");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first request goes out 1 s after resume and then every 3 s, at 1 s, 4 s, 7 s and so
        // on, on the Timer's own thread.
        TimerTask pollTask = new PayCheckTimerTask(this);
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, 1000, 3000);
    }

    @Override
    public void onPause() {
        super.onResume();

        // Polling stops while paused; onResume starts a new timer.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Create click listener based on given action id. Returns null for id 0.
     */
    static class OnClickFactory {
        final PaymentMcmFragment fragment;

        OnClickFactory(PaymentMcmFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Only termRepeat gives a listener; any other non-zero id throws IllegalArgumentException.
         */
        OnClickIdListener createListener(int id) {
            OnClickIdListener listener = null;
            if (id == 0) {
            } else {
                switch (id) {
                    case termRepeat:
                        listener = new OnClickIdListener(id) {

                            @Override
                            public void onClick(View v) {
                                // Tapping the state bar in an ending state ends the payment.
                                fragment.finishPayment();
                            }

                        };
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported id " + id);
                }
            }
            return listener;
        }
    }

    /**
     * Task for polling another MCM transaction status
     */
    static class PayCheckTimerTask extends TimerTask {

        /**
         * Holds the fragment, so the timer keeps it reachable until the timer is cancelled.
         */
        final PaymentMcmFragment fragment;

        PayCheckTimerTask(PaymentMcmFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Runs on the Timer thread each period and only posts a request; the bus delivers the
            // answer to the fragment's subscriber.
            fragment.sendStatusRequest();
        }

    }
}
