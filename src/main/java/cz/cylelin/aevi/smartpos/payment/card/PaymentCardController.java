/*
 * Runs one card payment on the payment screen, from loading the stored Transaction to showing its
 * final state, receipts and follow-up actions. onActivityCreated either reads the database id from
 * the arguments and calls startPayment, or restores the id, receipt builder, receipt processor and
 * state factory from saved state. startPayment registers on SmartPosBus, loads the transaction,
 * builds a request through TransactionRequestFactory and executes it. The @Subscribe handlers then
 * update the transaction row and swap fragments through changeFragment, and each handler passes
 * its event to addEvent when the fragment is not resumed. The transaction, transactionIdDb,
 * stateFactory, receiptBuilder and receiptProcessor fields carry state between these steps, and
 * releaseResources or clearState ends a payment.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.TransactionDone;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.receipt.ReceiptBuilder;
import cz.cylelin.aevi.smartpos.task.BusListeningTask;
import cz.cylelin.aevi.smartpos.ui.activity.ContactsActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.helper.CloseBathUpdateHelper;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.ReceiptHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.util.TransactionFactory;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDeviceResponseCodeEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.device.CommunicationFinished;
import cz.cylelin.smartpos.bus.event.device.ConfirmationRequest;
import cz.cylelin.smartpos.bus.event.device.ConfirmationStateEnum;
import cz.cylelin.smartpos.bus.event.device.ConfirmationTypeEnum;
import cz.cylelin.smartpos.bus.event.device.ProgressMessage;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.bus.event.device.TransactionId;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Controller class for any payment with card.
 * Responsible for updates in payment UI.
 */
public class PaymentCardController extends BaseControllerFragment {

    /**
     * Read from the optional "reverseId" argument and may stay null. It goes to
     * TransactionRequestFactory together with the transaction, and it is saved and restored with
     * the instance state.
     */
    private String reverseId;
    /**
     * Database id of the transaction being driven. repeatTransaction and showReceiptDuplicate
     * replace it with the id of the new row, so saved state and the next loadTransaction use the
     * new transaction.
     */
    private int transactionIdDb;

    /**
     * Holds this controller; onActivityCreated obtains messages from it with fixed codes and
     * dispatches them through the activity.
     */
    private Handler handler = new PaymentCardHandler(this);
    /**
     * The last fragment passed to changeFragment. updateStateLayout and onShowMessage decide what
     * to do by its type, so a fragment shown any other way would not be seen here.
     */
    private BaseFragment currentFragment;
    /**
     * Set by loadTransaction or replaced by repeatTransaction and showReceiptDuplicate. Most
     * handlers dereference it without a null check, so they rely on a successful load.
     */
    private Transaction transaction;
    /**
     * Built in startPayment once the request exists, or restored from saved state. It is null
     * before either happens, which setInternalErrorState checks for.
     */
    private TransactionStateFactory stateFactory;

    /**
     * Application context, used for the TransactionsProvider, signature saving,
     * DocumentHeaderProvider and approved-transaction processing.
     */
    private Context appContext;
    private TransactionsProvider transactionsProvider;
    private ReceiptBuilder receiptBuilder;
    /**
     * The three processors are created lazily by their getters on first use. Only receiptProcessor
     * is written to and restored from the saved instance state.
     */
    private ReceiptProcessor receiptProcessor;
    private TerminalUpdateProcessor terminalUpdateProcessor;
    private ConfirmEventProcessor confirmEventProcessor;
    /**
     * Parcelable read once from the "cash_receipt_amounts" argument and handed to
     * ApprovedTransactionProcessor when a response is approved.
     */
    private CashReceiptAmounts cashReceiptAmounts;
    /**
     * Set from activity.isCalledByApi() in onActivityCreated. returnToDashboard uses it to choose
     * between posting TransactionDone and starting DashboardActivity.
     */
    private boolean returnToBus;


    /**
     * Loads arguments from the intent and fills necessary fields
     *
     * @throws CannotPerformTransaction if an argument for transaction id was not supplied
     */
    private void loadArguments() throws CannotPerformTransaction {
        // A missing "reverseId" simply leaves the field null, because only the database id is
        // required.
        reverseId = getArguments().getString("reverseId");
        // The key check is needed because getInt with a default of 0 cannot tell a missing id from
        // a stored 0.
        if (!getArguments().containsKey("transactionIdDb")) {
            throw new CannotPerformTransaction("arguments do not contain 'transactionIdDb' key");
        }
        transactionIdDb = getArguments().getInt("transactionIdDb", 0);
    }

    /**
     * Resolves which state should be show to the user at the end of the transaction.
     * The state of the response is used if present; otherwise a REVERSE transaction
     * is DECLINED and any other transaction is UNKNOWN.
     *
     * @param response obtained response from the server
     */
    private TransactionStatesEnum resolveState(TransactionResponse response) {
        //if there is exist TransactionResponse use it state
        if (response.state != null) {
            // A state sent by the terminal always wins, for example APPROVED is kept even for a
            // REVERSE transaction.
            return response.state;
        }

        // Reached only when the response carries no state. A REVERSE without a state counts as
        // DECLINED, and every other type counts as UNKNOWN.
        if (transaction.getTransactionType() == TransactionTypeEnum.REVERSE) {
            return TransactionStatesEnum.DECLINED;
        }

        return TransactionStatesEnum.UNKNOWN;
    }

    /**
     * Maps three response codes to string resources. For any other code no case matches, so the
     * method returns null and leaves handling of that to the caller's StringUtils.toStringSafe
     * call.
     */
    private CharSequence getDeclineMessage(ExternalDeviceResponseCodeEnum responseCode) {
        String message = null;
        switch (responseCode) {
            case UNSUPPORTED_CURRENCY:
                message = getString(R.string.decline_message_unsupported_currency);
                break;
            case LOW_BATTERY:
                message = getString(R.string.decline_message_low_battery);
                break;
            case TECHNICAL_REVERSAL:
                message = getString(R.string.technical_reversal_state_message);
                break;
        }
        return message;
    }

    /**
     * Removes the given transaction from the database if it is an EMV_RECEIPT transaction.
     */
    private void removeEmvReceiptTransaction(Transaction transaction) {
        // Null-safe and type-guarded, so only EMV_RECEIPT rows are ever deleted here. It is called
        // from onDetach, repeatTransaction and showReceiptDuplicate before the transaction is left
        // or replaced.
        if (transaction != null && transaction.getTransactionType() == TransactionTypeEnum.EMV_RECEIPT) {
            LogUtils.debug(logTag, "Removing EMV_RECEIPT transaction from DB.");
            transactionsProvider.delete(transaction);
        }
    }

    /**
     * Passes the receipt to the activity and shows it as a fragment on the screen.
     *
     * @param cardReceiptModel
     */
    private void showReceipt(TransactionReceipt cardReceiptModel, ReceiptTypeEnum receiptType) {
        // The receipt is put on the activity before the fragment is built. The fragment always
        // gets the approved layout whatever receiptType is, plus codes 100, 101 and 102, which
        // onActivityCreated also dispatches through the handler.
        LogUtils.debug(logTag, "showing " + receiptType + " receipt on screen. Receipt=" + cardReceiptModel);
        getReceiptActivity().setReceipt(cardReceiptModel);
        changeFragment(
                ReceiptFragment.newInstance(cardReceiptModel, receiptType, stateFactory.createApprovedModel(getResources()),
                        getAmountText(),
                        100, 101, 102));
    }

    /**
     * @param stateLayoutModel new state layout model that will be used
     * @param amount           amount of current transaction
     *
     * Changes the layout of the current fragment - the message, sub message, status icon etc.
     */
    private void updateStateLayout(StateLayoutModel stateLayoutModel, String amount) {
        // Only StateLayoutFragment accepts a layout; with any other current fragment, or none, the
        // call does nothing.
        if (currentFragment instanceof StateLayoutFragment) {
            ((StateLayoutFragment) currentFragment).applyLayout(stateLayoutModel, amount);
        }
    }

    /**
     * Changes current fragment visible on the screen with the provided one.
     *
     * @param fragment fragment that will be shown
     */
    private void changeFragment(BaseFragment fragment) {
        // Copies this controller's arguments, such as transactionIdDb and reverseId, into the new
        // fragment. The fragment's newInstance must therefore have set an arguments Bundle, or
        // this line throws.
        fragment.getArguments().putAll(getArguments());
        getBaseActivity().replaceFragment(fragment);
        LogUtils.debug(logTag, "Changing fragment " + currentFragment + " to " + fragment);
        // currentFragment is updated only after the replace, so the log line above still names the
        // outgoing fragment.
        currentFragment = fragment;
    }

    /**
     * Shows fragment with button allowing to repeat failed transaction.
     *
     * @param state state of the transaction used for pulling the error message
     */
    private void showRepeatState(TransactionStatesEnum state) {
        // onIcmpCommunicationFinished calls this with transaction.getState() when handler.isFailed
        // is true. Any state other than DECLINED or CONNECTION_ERROR has no repeat layout and
        // throws.
        StateLayoutModel layoutModel;
        if (state == TransactionStatesEnum.DECLINED) {
            layoutModel = stateFactory.createDeclinedModel(getResources());
        } else if (state == TransactionStatesEnum.CONNECTION_ERROR) {
            layoutModel = stateFactory.createConnectionErrorModel(getResources());
        } else {
            throw new IllegalStateException(
                    "Repeat payment is supported only for DECLINED or CONNECTION_ERROR transactions. Supplied state was "
                            + state);
        }
        layoutModel.setPaddingLeft(0);
        updateStateLayout(layoutModel, getAmountText());
    }

    /**
     * Sends event {@link ShowMessage} to the bus with specified values.
     *
     * @param message
     * @param layoutModel
     */
    private void postMessage(CharSequence message, StateLayoutModel layoutModel) {
        // Goes through the bus rather than straight to the fragment. While this controller is
        // registered it arrives at onShowMessage, which defers it if the fragment is not resumed.
        SmartPosBus.getBus().post(new ShowMessage(message, layoutModel));
    }

    /**
     * Starts the payment process on ICMP side.
     */
    private void startPayment() {
        LogUtils.debug(logTag, "Starting payment process");
        // ICMP will issue different smartpos messages through the bus
        registerBus();
        // Marks a transaction as running. The flag is cleared in releaseResources,
        // onTerminalUpdate, onResponseDuplicate and the final branch of
        // onIcmpCommunicationFinished.
        TerminalServiceManager.getInstance().setTransactionActive(true);
        setTaskDefault(new BusListeningTask());

        try {
            // Must precede createTransactionRequest, which throws IllegalStateException when
            // transaction is null.
            loadTransaction();
            TransactionRequest request = createTransactionRequest();
            // A new factory is built on every start from the request's readiness and the codes
            // 102, 103 and 104, which are the same codes onActivityCreated dispatches.
            stateFactory = new TransactionStateFactory(request.isReady(), 102, 103, 104);
            StateLayoutModel layoutModel = stateFactory.createInProcessModel(getResources());

            // The wait text goes out on the bus while the in-process layout is applied at once to
            // the current fragment; the terminal is contacted only after both.
            postMessage(getWaitMessage(), layoutModel);
            updateStateLayout(layoutModel, getAmountText());
            request.execute();
        } catch (CannotPerformTransaction e) {
            // On the first start stateFactory is still null here. setInternalErrorState then only
            // shows the dialog and does not change the layout.
            LogUtils.debug(logTag, "Cannot start payment process. An error occurred during loading transaction with id="
                    + transactionIdDb + " or activity is null", e);
            setInternalErrorState();
        }
    }

    private String getAmountText() {
        // A null amount yields an empty string. Otherwise the amount is formatted with the numeric
        // currency code, so a transaction with an amount must also have a currency code.
        return transaction.getAmount() == null ? "" : FormatUtils
                .formatPriceWithCurrencyCode(transaction.getAmount(), transaction.getCurrencyCode().getNumericCode(), getActivity());
    }

    /**
     * Loads transaction from DB and passes it to the {@link PaymentActivity}.
     *
     * @throws CannotPerformTransaction if the transaction was not found
     *                                  or {@link PaymentActivity} is null
     */
    private void loadTransaction() throws CannotPerformTransaction {
        LogUtils.debug(logTag, "loading Transaction with ID=" + transactionIdDb + " from the database.");
        // getById may return null for an unknown id, for example the -1 used when saved state
        // lacks the key.
        transaction = transactionsProvider.getById(transactionIdDb);
        if (transaction == null) {
            throw new CannotPerformTransaction("transaction == null");
        }

        // The hosting activity must be a PaymentActivity. Another activity type fails with
        // ClassCastException rather than CannotPerformTransaction.
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if (paymentActivity == null) {
            throw new CannotPerformTransaction("paymentActivity == null");
        }

        // Gives the activity the same Transaction instance this controller mutates and persists.
        paymentActivity.setTransaction(transaction);
    }

    /**
     * Not every transaction will have the same message after it is started.
     *
     * @return message that will be shown instead of the initial amount while the
     * transaction is within ICMP.
     */
    private String getWaitMessage() {
        // For example, PURCHASE and REFUND get the use_terminal text, while REVERSE and
        // EMV_RECEIPT get please_wait.
        TransactionTypeEnum transactionType = transaction.getTransactionType();
        if (transactionType == TransactionTypeEnum.PURCHASE || transactionType == TransactionTypeEnum.REFUND) {
            return getString(R.string.use_terminal);
        } else {
            return getString(R.string.please_wait);
        }
    }

    /**
     * The request that does communication with ICMP system is created by
     * {@link TransactionRequestFactory}
     *
     * @return transaction request used for communication with ICMP
     */
    private TransactionRequest createTransactionRequest() {
        if (transaction == null) {
            throw new IllegalStateException(
                    " transaction == null -- doing transaction request is impossible when transaction == null");
        }
        LogUtils.debug(logTag, "Creating transaction request for transaction " + transaction + ". ReverseId=" + reverseId);
        // Request type and behaviour are chosen by TransactionRequestFactory from the transaction
        // and the possibly null reverseId.
        return TransactionRequestFactory.createRequest(transaction, reverseId);
    }

    private ReceiptProcessor getReceiptProcessor() {
        if (receiptProcessor == null) {
            receiptProcessor = new ReceiptProcessor();
        }
        return receiptProcessor;
    }

    private TerminalUpdateProcessor getTerminalUpdateProcessor() {
        if (terminalUpdateProcessor == null) {
            terminalUpdateProcessor = new TerminalUpdateProcessor();
        }
        return terminalUpdateProcessor;
    }

    private PaymentReceiptActivity getReceiptActivity() {
        // Assumes the base activity is a PaymentReceiptActivity; onActivityCreated relies on the
        // same cast.
        return (PaymentReceiptActivity) getBaseActivity();
    }

    private ConfirmEventProcessor getConfirmEventProcessor() {
        if (confirmEventProcessor == null) {
            // Codes 11, 10 and 12 are the same codes onActivityCreated dispatches through the
            // handler.
            confirmEventProcessor = new ConfirmEventProcessor(11, 10, 12);
        }
        return confirmEventProcessor;
    }

    /**
     * Goes into failed state of this fragment and shows a dialog to the user that an error occurred
     * and the transaction cannot be processed.
     */
    private void setInternalErrorState() {
        LogUtils.errorMessage(logTag, "setInternalErrorState");
        // the state factory is not created yet when loading of the transaction failed
        if (stateFactory != null) {
            // An empty amount is passed, so the error layout shows no amount.
            updateStateLayout(stateFactory.createErrorModel(getResources()), "");
        }

        MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getString(R.string.warning),
                getString(R.string.error_occurred_payment_cannot_continue), 0);
        // The dialog is shown even when no error layout could be applied.
        newFragment.show(getFragmentManager(), "dialog");
    }

    private void finishPayment() {
        // Resources are released before finishing. onDestroy calls releaseResources again later,
        // so it may run twice on this path.
        releaseResources();
        getActivity().finish();
    }

    /**
     * Repeat current payment when it failed.
     * <p/>
     * PURCHASE and REFUND transactions go back to the overview screen, any other transaction
     * is copied and started again.
     */
    void repeatTransaction() {
        LogUtils.debug(logTag, "Repeat transaction " + transaction);
        // Without a transaction or type there is nothing to copy, so the screen is closed.
        if (transaction == null || transaction.getTransactionType() == null) {
            LogUtils.debug(logTag, "Repeat transaction when transaction is null or has no TransactionType. " +
                    "Going back to Overview");
            finishPayment();
            return;
        }

        switch (transaction.getTransactionType()) {
            // PURCHASE and REFUND are never copied; closing the activity returns the user to
            // choose a payment method again.
            case PURCHASE:
            case REFUND:
                LogUtils.debug(logTag, "Repeat transaction of type " + transaction.getTransactionType()
                        + ". Going back to Overview to allow choose another payment method");
                finishPayment();
                break;
            default:
                LogUtils.debug(logTag, "Repeat transaction of type " + transaction.getTransactionType()
                        + ". Creating transaction copy.");
                try {
                    // The old EMV_RECEIPT row is deleted before its copy is made, so a repeated
                    // receipt request leaves only the new row.
                    removeEmvReceiptTransaction(transaction);
                    // Building the copy needs a new document header. DocumentHeaderException
                    // leaves the old transaction in place and shows the error dialog.
                    Transaction newTransaction = RepeatTransactionProcessor
                            .repeatTransaction(transaction, new DocumentHeaderProvider(appContext));
                    transactionsProvider.create(newTransaction);
                    // Receipt data from the failed attempt is discarded so it cannot mix with
                    // receipts of the new attempt.
                    receiptBuilder.reset(true);
                    getReceiptProcessor().clear();
                    transaction = newTransaction;
                    // The id is read after create. startPayment loads the row by this id,
                    // replacing the in-memory copy with the loaded one.
                    transactionIdDb = transaction.getId();
                    startPayment();
                } catch (TransactionFactory.DocumentHeaderException e) {
                    LogUtils.debug(logTag, "An error occurred when creating DocumentHeader for transaction " + transaction,
                            e);
                    setInternalErrorState();
                }
                break;
        }
    }

    /**
     * Opens ContactsActivity as a new activity.
     */
    void openContacts() {
        startActivity(new Intent(getActivity(), ContactsActivity.class));
    }

    /**
     * Goes back to ICMP and asks it to print receipt again, although this time specifying
     * that the receipt is duplicate.
     */
    void showReceiptDuplicate() {
        LogUtils.debug(logTag, "Getting receipt duplicate for transaction " + transaction);
        // The earlier EMV_RECEIPT row, if any, is deleted before the duplicate request row is
        // created.
        removeEmvReceiptTransaction(transaction);

        receiptBuilder.reset(true);
        getReceiptProcessor().clear();

        // The duplicate is a new transaction from TransactionHelper, not a copy of the current
        // one; it then becomes the transaction driven by startPayment.
        final Transaction duplicate = TransactionHelper.getInstance().createReceiptDuplicateTransaction();
        transactionsProvider.create(duplicate);

        receiptBuilder.reset(true);
        getReceiptProcessor().clear();
        transaction = duplicate;
        transactionIdDb = transaction.getId();

        // Uses the existing stateFactory, so a payment must have started or been restored before;
        // startPayment then builds a new factory.
        StateLayoutModel layoutModel = stateFactory.createInProcessModel(getResources());

        // Shows the wait screen first, because startPayment only updates the layout of a
        // StateLayoutFragment and posts the message.
        changeFragment(PaymentCardShowMessageFragment.newInstance(getWaitMessage(), layoutModel, getAmountText()));
        startPayment();
    }

    /**
     * Unregisters from the bus and clears all states. The fragment generally *SHOULD NOT*
     * try to perform a new transaction after calling this method.
     */
    public void releaseResources() {
        // Unregistering first stops bus events from arriving while state is being cleared.
        unregisterBus();
        clearState();
        TerminalServiceManager.getInstance().setTransactionActive(false);
    }

    /**
     * Closes the receipt that is showing.
     */
    void closeReceipt() {
        getReceiptActivity().closeReceipt();
    }

    /**
     * Saves the signature and adds it to the transaction.
     * If saving fails, the signature is rejected.
     *
     * @param bitmap
     */
    void onSigned(Bitmap bitmap) {
        LogUtils.debug(logTag, "onSigned. Signature bitmap " + bitmap);
        // The signature is saved against the current transaction. The in-process layout and
        // signature fragment appear only if saving succeeds.
        SignatureProcessor processor = new SignatureProcessor(bitmap);
        try {
            processor.saveSignature(appContext, transaction);
            StateLayoutModel layoutModel = stateFactory.createInProcessModel(getResources());

            changeFragment(getConfirmEventProcessor().createSignatureFragment(bitmap, layoutModel, getAmountText()));
        } catch (CouldNotSaveSignature e) {
            LogUtils.debug(logTag,
                    "Could not save transaction signature. The transaction will be cancelled as SIGNATURE REJECTED", e);
            // A failed save is sent to the terminal as a SIGNATURE REJECT, the same path as a
            // rejection by the user.
            onApproveResponse(ConfirmationTypeEnum.SIGNATURE, ConfirmationStateEnum.REJECT);
        } finally {
            // Persisted on both paths, so whatever saveSignature set on the transaction before
            // failing is also written.
            transactionsProvider.update(transaction);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because providers and processors created later use it without needing
        // the activity.
        appContext = getActivity().getApplicationContext();
        transactionsProvider = new TransactionsProvider(appContext);
        // Read only while the field is still null, so an existing value is never overwritten.
        if (cashReceiptAmounts == null) {
            cashReceiptAmounts = getArguments().getParcelable("cash_receipt_amounts");
        }

        if (savedInstanceState != null) {
            LogUtils.debug(logTag, "onCreate when save instance state is not null");
        }
    }

    /**
     * Stores the user's terminal update choice in the processor and either finishes
     * the transaction or runs the update.
     *
     * @param action user action - close batch dialog approval or rejection
     */
    void onTerminalUpdate(TerminalUpdate action) {
        LogUtils.debug(logTag, "onTerminalUpdateAction, action=" + action);
        // The action is stored before the switch. isUpdateRequested in onIcmpCommunicationFinished
        // and ApprovedTransactionProcessor read this processor.
        getTerminalUpdateProcessor().setState(action);
        switch (action) {
            // UPDATE_DONE and NO_UPDATE end the transaction without unregistering from the bus.
            // Other values, such as ASK_UPDATE, are only stored.
            case UPDATE_DONE:
            case NO_UPDATE:
                clearState();
                TerminalServiceManager.getInstance().setTransactionActive(false);
                break;
            case DO_UPDATE:
                // The bus is left before the update runs, so no further payment events reach this
                // controller.
                unregisterBus();
                getTerminalUpdateProcessor().runUpdate(getFragmentManager());
                break;
        }
    }

    /**
     * Duplicate handling has returned the last transaction response. If it is approved and
     * matches the current transaction, the transaction is updated; otherwise the state stays unknown.
     *
     * @param response
     */
    void onResponseDuplicate(UnknownStateResponse response) {
        TransactionResponse transactionResponse = response.getResponse();
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onResponseDuplicate, transactionResponse=" + transactionResponse +
                ". This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (!fragmentIsResumed) {
            // The inner TransactionResponse is deferred, not the UnknownStateResponse wrapper.
            addEvent(transactionResponse);
        } else {
            // The last response is used only if the enquiry itself is APPROVED and carries a last
            // response.
            if (transactionResponse.state == TransactionStatesEnum.APPROVED
                    && transactionResponse.lastTransactionResponse != null) {
                // Types must match. For example a REFUND transaction with a PURCHASE last response
                // falls to the unknown-state message below.
                if (transaction.getTransactionType() == transactionResponse.lastTransactionResponse.type) {
                    // A different transaction id is only logged; the last response is still
                    // applied.
                    if (!TextUtils.equals(transaction.getPaymentIdCard(), transactionResponse.transactionId)) {
                        LogUtils.info(logTag, "Transaction ID is '" + transaction.getPaymentIdCard()
                                + "'. The TransactionId does not match received TransactionId '" + transactionResponse.transactionId + "'");
                    }

                    TransactionResponse.LastTransactionResponse lastTransactionResponse = transactionResponse.lastTransactionResponse;
                    // State, response code and type are copied from the last response and
                    // persisted before the transaction is ended.
                    transaction.setState(lastTransactionResponse.state);
                    transaction.setResponseCode(lastTransactionResponse.responseCode);
                    transaction.setTransactionType(lastTransactionResponse.type);
                    transactionsProvider.update(transaction);

                    LogUtils.debug(logTag, "Getting transaction response duplicate finished. Transaction= " + transaction);
                    unregisterBus();
                    clearState();
                    TerminalServiceManager.getInstance().setTransactionActive(false);

                    // The final screen is built from the last response's state, not from the
                    // enquiry's APPROVED state.
                    changeFragment(stateFactory.createFragment(lastTransactionResponse.state, getResources(), getAmountText()));
                } else {
                    LogUtils.debug(logTag, "Current Transaction is '" + transaction.getTransactionType()
                            + "' and lastTransactionResponse state is '" + transactionResponse.lastTransactionResponse.type + "" +
                            ". The lastTransactionResponse is not suitable for this transaction.");
                    onShowMessage(new ShowMessage(getString(R.string.unknown_state_message),
                            stateFactory.createUnknownModel(getResources())));
                }
            } else {
                LogUtils.debug(logTag, "TransactionResponse of response duplicate finished with "
                        + transactionResponse.state + " state. Last response is "
                        + transactionResponse.lastTransactionResponse
                        + ". The state of the transaction is still unknown.");
                // A non-approved enquiry or a missing last response leaves the payment shown as
                // unknown.
                onShowMessage(new ShowMessage(getString(R.string.unknown_state_message),
                        stateFactory.createUnknownModel(getResources())));
            }
        }
    }

    /**
     * Approves or rejects given Confirmation - e.g. CARD, SIGNATURE
     *
     * @param type  which confirmation type
     * @param state confirmation state, e.g. REJECT
     */
    void onApproveResponse(ConfirmationTypeEnum type, ConfirmationStateEnum state) {
        LogUtils.debug(logTag, "onApproveResponse for " + type + ", Confirmation state " + state);
        // The confirmation is sent to the terminal first; the wait message follows because the
        // terminal continues afterwards.
        getConfirmEventProcessor().postConfirmation(type, state);

        postMessage(getString(R.string.please_wait), stateFactory.createInProcessModel(getResources()));
    }

    /**
     * Shows next receipt.
     */
    void showNextReceipt() {
        getReceiptActivity().showNextReceipt();
    }

    /**
     * Either posts {@link TransactionDone} to the bus or goes back to the Dashboard.
     */
    void returnToDashboard() {
        unregisterBus();
        // Called by API: the caller gets the transaction through TransactionDone. Otherwise the
        // back stack is popped and the dashboard is started with CLEAR_TOP.
        if (returnToBus) {
            SmartPosBus.getBus().post(new TransactionDone(transaction));
        } else {
            getFragmentManager().popBackStack((String) null, 1);
            Intent intent = new Intent(getActivity(), DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        // An EMV_RECEIPT row is never kept once the fragment leaves its activity.
        removeEmvReceiptTransaction(transaction);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug(logTag, "onActivityCreated with savedInstanceState " + savedInstanceState);

        PaymentReceiptActivity activity = (PaymentReceiptActivity) getBaseActivity();
        // Read on every creation, including restores, so the return path follows the current
        // activity.
        returnToBus = activity.isCalledByApi();

        // Neither saved state nor a loaded transaction means this is the first start, so a fresh
        // ReceiptBuilder is made.
        if (savedInstanceState == null && transaction == null) {
            // first time the fragment is shown on the screen and no transaction was started yet
            LogUtils.debug(logTag, "No transaction has been started yet and no savedInstanceState is supplied. New transaction will start");
            receiptBuilder = new ReceiptBuilder();

            try {
                loadArguments();
                startPayment();
            } catch (CannotPerformTransaction e) {
                LogUtils.debug(logTag, "Cannot load transaction - no ID supplied. Transaction cannot be performed", e);
                setInternalErrorState();
            }
        } else if (savedInstanceState != null) {
            try {
                // A missing key gives -1, which loadTransaction passes to getById as it is.
                transactionIdDb = savedInstanceState.getInt("transactionIdDb", -1);
                loadTransaction();

                receiptBuilder = savedInstanceState.getParcelable("receiptBuilder");
                // StringUtils.toStringOrDefault is given the current reverseId as the fallback for
                // the saved string.
                reverseId = StringUtils.toStringOrDefault(savedInstanceState.getString("reverseId"),
                        reverseId);
                receiptProcessor = savedInstanceState.getParcelable("receiptProcessor");
                // The factory is restored rather than rebuilt, so the request readiness it was
                // built with is kept.
                stateFactory = savedInstanceState.getParcelable("transactionStateFactory");
            } catch (CannotPerformTransaction e) {
                LogUtils.debug(logTag,
                        "Cannot load transaction with id=" + transactionIdDb
                                + " or activity is null. Transaction cannot be performed", e);
                setInternalErrorState();
            }
        }

        // These messages are dispatched on every creation, even after the error paths above. Their
        // codes are shared with the factories and fragments above: 100 to 104 with ReceiptFragment
        // and TransactionStateFactory, 10 to 12 with ConfirmEventProcessor, 201 and 202 with the
        // close batch dialog, and 300 with TransactionResponseDuplicateFragment.
        activity.dispatchMessage(handler.obtainMessage(1));
        activity.dispatchMessage(handler.obtainMessage(102));
        activity.dispatchMessage(handler.obtainMessage(103));
        activity.dispatchMessage(handler.obtainMessage(104));
        activity.dispatchMessage(handler.obtainMessage(100));
        activity.dispatchMessage(handler.obtainMessage(101));
        activity.dispatchMessage(handler.obtainMessage(12));
        activity.dispatchMessage(handler.obtainMessage(11));
        activity.dispatchMessage(handler.obtainMessage(10));
        activity.dispatchMessage(handler.obtainMessage(200));
        activity.dispatchMessage(handler.obtainMessage(201));
        activity.dispatchMessage(handler.obtainMessage(202));
        activity.dispatchMessage(handler.obtainMessage(300));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The transaction row is written before the id is saved, so a restore loads the latest
        // stored fields.
        transactionsProvider.update(transaction);
        outState.putInt("transactionIdDb", transactionIdDb);
        outState.putString("reverseId", reverseId);
        outState.putParcelable("receiptBuilder", receiptBuilder);
        // The getter makes sure a processor exists before it is saved.
        outState.putParcelable("receiptProcessor", getReceiptProcessor());
        outState.putParcelable("transactionStateFactory", stateFactory);
    }

    // *********************** Events from ICMP through the SmartPOSBus ***********************

    /**
     * ICMP communication has finished and user has to be notified somehow that the transaction
     * has finished. This can be success or error.
     *
     * @param communicationFinished event payload
     */
    @Subscribe
    public void onIcmpCommunicationFinished(final CommunicationFinished communicationFinished) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onIcmpCommunicationFinished and message=" + communicationFinished
                + ". This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (!fragmentIsResumed) {
            // The whole event is deferred; none of the steps below run until it is processed
            // again.
            addEvent(communicationFinished);
        } else {
            final TransactionFinishedHandler handler = new TransactionFinishedHandler();

            // A response code with a decline message gets that text and the declined layout first.
            // The receipt and state branches below still run afterwards.
            ExternalDeviceResponseCodeEnum externalDeviceResponseCodeEnum = handler.resolveResponseCode(
                    transaction);
            if (externalDeviceResponseCodeEnum != null) {
                String mess = StringUtils.toStringSafe(getDeclineMessage(externalDeviceResponseCodeEnum), false);
                StateLayoutModel layoutModel = stateFactory.createDeclinedModel(getResources());
                onShowMessage(new ShowMessage(mess, layoutModel));
            }

            // A receipt, when selected, is shown before the state branch, which may then change
            // the layout again.
            ReceiptToShow receiptToShow = handler.selectReceipt(transaction, getReceiptProcessor());
            if (receiptToShow != null) {
                showReceipt(receiptToShow.receipt, receiptToShow.type);
            }

            if (handler.isFailed(transaction)) {
                LogUtils.debug(logTag, "Transaction finished in state '" + transaction.getState() + "'. The transaction can" +
                        " be repeated. Showing 'Repeat' button.");
                // Failed transactions get the repeat layout and stay registered on the bus.
                showRepeatState(transaction.getState());
            } else if (handler.isUnknownState(transaction)) {
                // start duplicate handling to obtain the last transaction response
                LogUtils.debug(logTag, "Transaction finished in " + transaction.getState()
                        + " state. Trying to obtain last transaction response.");
                // The bus is left before the headless TransactionResponseDuplicateFragment is
                // added with code 300; its result is handled by onResponseDuplicate.
                unregisterBus();
                TransactionResponseDuplicateFragment transactionResponseDuplicateFragment =
                        TransactionResponseDuplicateFragment.newInstance(300);
                getFragmentManager().beginTransaction().
                        add(transactionResponseDuplicateFragment, "TransactionResponseDuplicateFragment").
                        commit();
            } else if (handler.isUpdateRequested(getTerminalUpdateProcessor())) {
                LogUtils.debug(logTag, "Terminal update is scheduled by action " + getTerminalUpdateProcessor().getState());
                // The bus stays registered here, so the posted event comes back to
                // onTerminalUpdateEvent.
                SmartPosBus.getBus().post(new TerminalUpdateEvent(getTerminalUpdateProcessor().getState()));
            } else {
                LogUtils.debug(logTag, "Transaction is over. Transaction= " + transaction);
                // Normal end: leave the bus, clear state and mark no transaction active.
                unregisterBus();
                clearState();
                TerminalServiceManager.getInstance().setTransactionActive(false);
            }

            // Keep-screen-on is cleared on every resumed path, whatever the outcome.
            Window window = getBaseActivity().getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * ICMP wants us to confirm with user a certain type of data, e.g. card or signature.
     *
     * @param confirmationRequest payload
     */
    @Subscribe
    public void onIcmpConfirmEventRequest(final ConfirmationRequest confirmationRequest) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onIcmpConfirmEventRequest with ConfirmationRequest " + confirmationRequest
                + " when fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed.");
        if (fragmentIsResumed) {
            switch (confirmationRequest.type) {
                case CARD:
                    // CARD: the confirmation fragment is built from the request with the
                    // in-process layout.
                    StateLayoutModel stateModel = stateFactory.createInProcessModel(getResources());
                    changeFragment(getConfirmEventProcessor().createConfirmationFragment(confirmationRequest,
                            stateModel, getAmountText()));
                    break;
                case SIGNATURE:
                    StateLayoutModel layoutModel = stateFactory.createInProcessModel(getResources());
                    // SIGNATURE: an empty message with the in-process layout is applied through
                    // onShowMessage before the sign fragment replaces the screen.
                    onShowMessage(new ShowMessage("", layoutModel));

                    // String.valueOf turns a null payment id into the text "null".
                    String paymentId = String.valueOf(transaction.getPaymentIdCard());
                    changeFragment(getConfirmEventProcessor().createSignFragment(layoutModel, getAmountText(),
                            paymentId));
                    break;
                default:
                    LogUtils.info(logTag, "Unsupported ConfirmationTypeEnum " + confirmationRequest.type);
                    break;
            }
        } else {
            addEvent(confirmationRequest);
        }
    }

    /**
     * Passes the incoming receipt to the receipt processor.
     *
     * @param receipt
     */
    @Subscribe
    public void onIcmpReceiptEventRequest(final Receipt receipt) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onIcmpReceiptEventRequest with Receipt '" + receipt +
                "'. This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (fragmentIsResumed) {
            // The processor stores the receipt with the transaction, provider and builder;
            // onIcmpCommunicationFinished later picks which one to show.
            getReceiptProcessor().storeReceipt(receipt, transaction, transactionsProvider, receiptBuilder);
        } else {
            addEvent(receipt);
        }
    }

    /**
     * Stores the transaction Id received from ICMP in the current transaction.
     *
     * @param transactionId
     */
    @Subscribe
    public void onIcmpTransactionIdEvent(TransactionId transactionId) {
        boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onIcmpTransactionIdEvent with TransactionId '" + transactionId
                + "'. This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (fragmentIsResumed) {
            // Stored and persisted at once. onIcmpTransactionResponse does not overwrite it when
            // the response id is null.
            transaction.setPaymentIdCard(transactionId.transactionId);
            transactionsProvider.update(transaction);
        } else {
            addEvent(transactionId);
        }
    }

    /**
     * Contains final state (Approved, Declined etc.) of a payment.
     *
     * @param transactionResponse final state of the payment/transaction
     */
    @Subscribe
    public void onIcmpTransactionResponse(final TransactionResponse transactionResponse) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onIcmpTransactionResponse with TransactionResponse '" +
                transactionResponse + "'. This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (!fragmentIsResumed) {
            addEvent(transactionResponse);
        } else {
            // resolveState supplies a fallback state, so a response without state still ends as
            // DECLINED or UNKNOWN.
            final TransactionStatesEnum state = resolveState(transactionResponse);
            transaction.setState(state);
            transaction.setResponseCode(transactionResponse.responseCode);

            if (transactionResponse.transactionId != null) {
                transaction.setPaymentIdCard(transactionResponse.transactionId);
            } else {
                LogUtils.info(logTag, "transactionId in the response was null. This ID was not set in transaction to prevent " +
                        "overriding value from TransactionId event. Current value is '" +
                        transaction.getPaymentIdCard() + "'");
            }

            // Persisted before onTransactionFinished and the approved or declined processing, so
            // both see the stored state.
            transactionsProvider.update(transaction);

            TransactionHelper.getInstance().onTransactionFinished(transaction);

            if (state == TransactionStatesEnum.APPROVED) {
                // Approved transactions are processed with receipts, terminal update state and
                // cash receipt amounts. A missing merchant only shows a warning dialog, and the
                // steps below still run.
                ApprovedTransactionProcessor processor = new ApprovedTransactionProcessor(getReceiptProcessor(),
                        getTerminalUpdateProcessor());
                try {
                    processor.process(transaction, transactionResponse, appContext, receiptBuilder,
                            cashReceiptAmounts,
                            transactionsProvider);
                } catch (ReceiptHelper.MerchantNotFoundException e) {
                    LogUtils.warning(logTag, "Merchant was not found in receipt.", e);
                    MessageDialogFragment
                            newFragment = MessageDialogFragment.newInstance(getString(R.string.warning),
                            getString(R.string.merchant_not_found), R.drawable.ic_action_warning);
                    newFragment.show(getFragmentManager(), "dialog");
                }
            } else {
                if (transaction.getDocumentHeader() != null) {
                    // Any non-approved state clears the document number and writes the header
                    // back.
                    transaction.getDocumentHeader().setDocumentNumber(null);
                    new DocumentHeaderProvider(getActivity()).updateHeader(transaction.getDocumentHeader());
                }
            }

            // Second write, because the processing above may change the transaction again.
            transactionsProvider.update(transaction);

            // The state goes out on the bus and comes back to onSetState, which shows the fragment
            // for it.
            SmartPosBus.getBus().post(new TransactionState(state));
        }
    }

    /**
     * Handles the result of the transaction response duplicate handling.
     *
     * @param unknown event payload
     */
    @Subscribe
    public void onResponseDuplicateEvent(UnknownStateResponse unknown) {
        onResponseDuplicate(unknown);
    }

    /**
     * Shows the fragment for the state of the current transaction.
     *
     * @param transactionState
     */
    @Subscribe
    public void onSetState(final TransactionState transactionState) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onSetState with TransactionState '" + transactionState + "'." +
                " This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (fragmentIsResumed) {
            // The fragment for the state comes from stateFactory with the formatted amount.
            changeFragment(
                    stateFactory.createFragment(transactionState.state, getResources(), getAmountText()));
        } else {
            addEvent(transactionState);
        }
    }

    /**
     * Message to be shown on a payment fragment must be saved and showed on the current
     * fragment.
     *
     * @param message which has a message and layoutModel to be displayed
     */
    @Subscribe
    public void onShowMessage(ShowMessage message) {
        final boolean fragmentIsResumed = isResumed();
        if (!fragmentIsResumed) {
            LogUtils.debug(logTag, "Fragment is not resumed when showMessage '" + message + "' called."
                    + " Delaying the message");
            addEvent(message);
            return;
        }

        CharSequence messageString = message.text;
        StateLayoutModel layoutModel = message.layoutModel;

        // A MessageFragment already on screen is updated in place instead of being replaced.
        if (currentFragment instanceof MessageFragment) {
            LogUtils.debug(logTag, "Showing message '" + messageString + "' on current fragment " + currentFragment);
            MessageFragment messageFragment = (MessageFragment) currentFragment;
            messageFragment.applyLayout(layoutModel, getAmountText());
            messageFragment.setMessage(messageString);
        } else {
            // While the transaction has no final state, a new PaymentCardShowMessageFragment is
            // shown. For example, a terminal progress message during a purchase lands here when
            // the current screen is a signature fragment.
            if (!transaction.hasFinalState()) {
                LogUtils.debug(logTag, "Showing message '" + messageString + "' on new PaymentCardShowMessageFragment");

                PaymentCardShowMessageFragment paymentCardShowMessageFragment = PaymentCardShowMessageFragment.newInstance(
                        messageString,
                        layoutModel,
                        getAmountText());

                changeFragment(paymentCardShowMessageFragment);
            } else {
                // With a final state, the state fragment is shown first and the message is set
                // after it has been made current.
                BaseFragment transactionFragment = stateFactory.createFragment(transaction.getState(), getResources(),
                        getAmountText());
                LogUtils.debug(logTag, "Showing message '" + messageString + "' on new fragment " + transactionFragment);
                changeFragment(transactionFragment);
                ((MessageFragment) transactionFragment).setMessage(messageString);
            }

        }
    }

    /**
     * Handles update of terminal.
     * Depending on the state shows close batch dialog or performs update.
     *
     * @param updateEvent
     */
    @Subscribe
    public void onTerminalUpdateEvent(TerminalUpdateEvent updateEvent) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onTerminalUpdateEvent with event '" + updateEvent + "'. This fragment " + (fragmentIsResumed ?
                "is" :
                "is not") + " resumed");
        if (fragmentIsResumed) {
            // ASK_UPDATE shows the close batch dialog with codes 201 and 202, and DO_UPDATE runs
            // the update. Any other state is ignored here.
            if (updateEvent.getState() == TerminalUpdate.ASK_UPDATE) {
                CloseBathUpdateHelper.createCloseBatchDialog(getResources(), 201, 202).show(getFragmentManager(),
                        "dialog");
            } else if (updateEvent.getState() == TerminalUpdate.DO_UPDATE) {
                onTerminalUpdate(TerminalUpdate.DO_UPDATE);
            }
        } else {
            addEvent(updateEvent);
        }
    }

    /**
     * Shows a text message from the payment terminal to the user as a normal message.
     *
     * @param progressMessage
     */
    @Subscribe
    public void onWnspTransactionShowMessage(ProgressMessage progressMessage) {
        final boolean fragmentIsResumed = isResumed();
        LogUtils.debug(logTag, "onWnspTransactionShowMessage with message '" + progressMessage.text + "'." +
                " This fragment " + (fragmentIsResumed ? "is" : "is not") + " resumed");
        if (fragmentIsResumed) {
            // Terminal progress text is always shown with the in-process layout.
            StateLayoutModel layoutModel = stateFactory.createInProcessModel(getResources());
            onShowMessage(new ShowMessage(progressMessage.text, layoutModel));
        } else {
            addEvent(progressMessage);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(logTag, "is being destroyed - onDestroy called");
        // Ensures the bus registration and the active-transaction flag end with the fragment, even
        // if releaseResources already ran in finishPayment.
        releaseResources();
        super.onDestroy();
    }
}
