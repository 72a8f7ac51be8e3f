/*
 * Shows the checkout summary for one TransactionRequest and turns it into a stored Transaction
 * paid by card, MCM or cash. onCreate restores the request and flags from saved state or
 * arguments; onCreateView binds views, sets up discount and VAT, then computeDiscount writes the
 * discount into the request and starts ComputeDiscountAsyncTask, which is given this fragment and
 * reports to onCalculated. A payment button runs payBy…, computeDiscount, then proceed…, which
 * validates, builds the transaction, inserts header and row, and posts OverviewFragmentFinished
 * when calledByApi or starts a payment activity. MCM first waits for a bus response; dialog
 * results return through H.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Views;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.OverviewFragmentFinished;
import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.DeviceApiHelper;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashActivity;
import cz.cylelin.aevi.smartpos.pos.cloud.DocumentManager;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentMcmActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.util.TransactionFactory;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.CashReceiptVatRecord;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionRegisterRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionRegisterResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.ResponseStatus;
import cz.cylelin.smartpos.listener.BlockCheckListener;
import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.model.DeviceApiResponseStatus;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements CashReceiptCalculated so the async calculation can report back, and
 * DiscountWatcherListener so edits to the discount field trigger a recalculation.
 */
public class OverviewFragment extends BaseFragment implements CashReceiptCalculated, DiscountWatcherListener {

    /**
     * Handler for dialog button actions:
     * <ul>
     * <li>Return to dashboard</li>
     * <li>Re-check the block state and refresh button visibility</li>
     * <li>Set payment description</li>
     * <li>Set VAT</li>
     * </ul>
     */
    @SuppressWarnings("unused")
    private final static class H extends Handler {
        /**
         * Every case acts through this reference, reading fields such as calledByApi and
         * transactionRequest and calling refreshButtons, changeVat and returnToDashboard.
         */
        private final OverviewFragment fragment;

        H(OverviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1010: { // Cancel transaction
                    // An API caller gets OverviewFragmentFinished with id 0, no payment method and
                    // title 0 instead of navigation, so the caller decides what happens next.
                    if (fragment.calledByApi) {
                        SmartPosBus.getBus().post(new OverviewFragmentFinished(0, null, fragment.transactionRequest, 0));
                    } else {
                        fragment.returnToDashboard();
                    }
                    break;
                }

                case 1111: { // Refresh
                    fragment.dialogs.showProgress();
                    // Both callbacks end in refreshScreen, so the progress dialog opened above is
                    // hidden whichever way the DeviceApi request reports back.
                    DeviceApiHelper.sendRequest(fragment.getActivity(), new BlockCheckListener() {
                        @Override
                        public void onCheckFinished() {
                            refreshScreen();
                        }

                        @Override
                        public void onResult(DeviceApiResponseStatus status, DeviceApiResponseCode responseCode) {
                            refreshScreen();
                        }

                        void refreshScreen() {
                            fragment.dialogs.hideProgress();
                            // Show the result of the check to the user
                            if (SettingsHelper.getInstance().isSmartPosBlocked()) {
                                fragment.dialogs.showPairDialog();
                            } else {
                                fragment.dialogs.showConnectDialog();
                            }
                            // Buttons are refreshed whichever way the check ends, so a blocked
                            // device hides the payment buttons.
                            fragment.refreshButtons();
                        }
                    });
                    break;
                }

                case 101010:
                case 101011: { // Payment description
                    // msg.obj must be an Object[] holding the new description String at index 0
                    // and the updated history List<String> at index 1; anything else fails with
                    // ClassCastException. Codes 101010 and 101011 are handled identically.
                    Object[] result = (Object[]) msg.obj;
                    String descriptions = (String) result[0];
                    fragment.descriptionTextView.setText(descriptions);
                    // Text view and request are updated together; the request is what payments and
                    // saved state read.
                    fragment.transactionRequest.transactionDescriptions = descriptions;
                    LogUtils.verbose(logTag, "Setting transaction descriptions to '" + descriptions + "'.");

                    List<String> newHistory = (List<String>) result[1];
                    // The history built by the dialog replaces the stored one as a whole.
                    SettingsHelper.getInstance().setPaymentDescriptionHistory(newHistory);
                    break;
                }

                case 111111: { // VAT selected
                    Object[] result = (Object[]) msg.obj;
                    VatDialogItem selected = (VatDialogItem) result[0];

                    // A null selection leaves the current VAT untouched.
                    if (selected == null) {
                        break;
                    }
                    fragment.changeVat(selected.getItem());
                    break;
                }
            }
        }
    }

    /**
     * Shared with H, which logs description changes under the fragment's tag.
     */
    static final String logTag = LogUtils.getTag(OverviewFragment.class);
    /**
     * Payment method used for recalculations not started by a payment button: view creation,
     * discount edits and VAT changes.
     */
    private static final PaymentMethodEnum defaultPaymentMethod = PaymentMethodEnum.CARD;

    ViewGroup vatLayoutRows;

    View vatLayout;

    TextView vatTextView;

    ViewGroup documentNumberLayout;

    DocumentNumberEditText documentNumber;

    View descriptionLayout;

    TextView descriptionTextView;

    Button btnPayByCard;

    Button btnPayByMcm;

    Button btnPayByCash;

    DiscountEditText discountEditText;

    TextView basketPriceTextView;

    TextView finalPriceTextView;

    View variableSymbolLayout;

    VariableSymbolEditText variableSymbolEditText;

    View discountLayout;

    private TransactionsProvider transactionsProvider;

    private DocumentHeaderProvider documentHeaderProvider;

    private TransactionTypeEnum transactionType;

    /**
     * Basket amount taken from the request in onCreateView; isBasketNegative throws while it is
     * still null, so refreshButtons and isDiscountHidden must not run earlier.
     */
    private BigDecimal transactionAmount;

    Dialogs dialogs;

    /**
     * Copied from the profile in applyProfile; when false getVariableSymbol returns null whatever
     * the field contains.
     */
    private boolean variableSymbolEnabled;

    /**
     * When true, results are posted as OverviewFragmentFinished on the bus instead of opening
     * activities, and a blocked device shows the pair dialog on resume.
     */
    boolean calledByApi;

    /**
     * When true the description row is shown, and for VAT taxpayers the VAT selector as well.
     */
    private boolean fromCalculator;

    TransactionRequest transactionRequest;

    /**
     * Chosen by company country in onCreate and rebuilt on every creation rather than saved; it is
     * also passed to the payment activities as an extra.
     */
    private CashReceiptCalculator cashReceiptCalculator;

    /**
     * Sorted list offered in the VAT dialog; null until loadVats runs or saved state restores it.
     */
    private ArrayList<VatItem> vats;

    /**
     * Currently chosen VAT; while null, calculator payments keep the VAT rows hidden.
     */
    private VatItem selectedVat;

    private InventoryProvider inventoryProvider;

    /**
     * Loaded once by buildCashReceiptData and cached, then carried across recreation through saved
     * state so the same articles are used for the receipt.
     */
    private Set<ArticleItem> attachedArticles;

    private final H handler = new H(this);

    /**
     * True between registering on the bus for an MCM request and the response or onDestroy, so the
     * fragment unregisters exactly once.
     */
    private boolean mcmRegistered;

    /**
     * Created on first use; when articles come from saved state the provider may never be needed.
     */
    private InventoryProvider getInventoryProvider() {
        if (inventoryProvider == null) {
            inventoryProvider = new InventoryProvider(getActivity());
        }
        return inventoryProvider;
    }

    /**
     * A missing company country falls back to OTHER, so a calculator is obtained from a
     * CountryEnum either way.
     */
    private CashReceiptCalculator createCashReceiptCalculator() {
        CountryEnum countryEnum = SettingsHelper.getInstance().getCompanyCountry();
        if (countryEnum == null) {
            countryEnum =CountryEnum.OTHER;
        }
        return countryEnum.getCashReceiptCalculator();
    }

    /**
     * Saved state wins over arguments: request, type, both flags and attached articles are
     * restored from it. Arguments supply the flags only on first creation and the request only
     * when there is no saved state; the type falls back to arguments whenever none was saved.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogs = new Dialogs(this);

        if (savedInstanceState != null) {
            transactionRequest = savedInstanceState.getParcelable("transaction_request");

            String transactionTypeEnumStr = savedInstanceState.getString("transaction_type_enum_key");
            if (transactionTypeEnumStr != null) {
                transactionType = TransactionTypeEnum.valueOf(transactionTypeEnumStr);
            }
            calledByApi = savedInstanceState.getBoolean("called_by_api_key");
            fromCalculator = savedInstanceState.getBoolean("from_calculator_key");

            if (savedInstanceState.containsKey("all_attached_articles")) {
                Parcelable[] articleItemParcelables = savedInstanceState.getParcelableArray("all_attached_articles");
                // Rebuilds the article set from the parcel array written by onSaveInstanceState;
                // the key is present only if articles had been loaded.
                attachedArticles = new HashSet<>(articleItemParcelables.length);
                for (Parcelable articleItemParcelable : articleItemParcelables) {
                    attachedArticles.add((ArticleItem) articleItemParcelable);
                }
            }
        } else {
            calledByApi = getArguments().getBoolean("called_by_api", false);
            fromCalculator = getArguments().getBoolean("from_calculator", false);
        }

        if (transactionRequest == null && savedInstanceState == null) {
            transactionRequest = getArguments().getParcelable("transaction_request");
        }

        if (transactionType == null) {
            transactionType = (TransactionTypeEnum) getArguments().getSerializable("transaction_type");
        }

        cashReceiptCalculator = createCashReceiptCalculator();
    }

    /**
     * Needs transactionAmount, so it is valid only after onCreateView; H also calls it after a
     * block check.
     */
    final void refreshButtons() {
        updateMcmButtonVisibility();
        updateCardButtonVisibility();
    }

    private void updateCardButtonVisibility() {
        // Card payment needs both a configured EFT connection and an unblocked device, and the
        // hide_card argument overrides both.
        boolean connectionAvailable = ConstantsEFT.isConnectionConfigured() && !SettingsHelper.getInstance().isSmartPosBlocked();
        if (!getArguments().getBoolean("hide_card", false) && connectionAvailable) {
            btnPayByCard.setVisibility(View.VISIBLE);
        } else {
            btnPayByCard.setVisibility(View.GONE);
        }
    }

    private void updateMcmButtonVisibility() {
        // MCM is hidden for negative baskets even when activated. Example: amount -50 hides the
        // button; amount 50 with MCM activated and the device unblocked shows it.
        if (getArguments().getBoolean("hide_mcm", false) || isBasketNegative()) {
            btnPayByMcm.setVisibility(View.GONE);
        }
        else if (SettingsHelper.getInstance().isMcmActivated() && !SettingsHelper.getInstance().isSmartPosBlocked()) {
            btnPayByMcm.setVisibility(View.VISIBLE);
        } else {
            btnPayByMcm.setVisibility(View.GONE);
        }
    }

    private boolean isBasketNegative() {
        if (transactionAmount == null) {
            throw new IllegalStateException("Cannot compare amount with ZERO → basketTotalPrice is null");
        }

        // Zero counts as not negative, so an empty basket still allows MCM and discounts.
        return transactionAmount.compareTo(BigDecimal.ZERO) < 0;
    }

    private boolean isDiscountHidden() {
        // A negative basket also hides the discount, and onCreateView then forces it to 0.
        return getArguments().getBoolean("hide_discount", false) || isBasketNegative();
    }

    /**
     * Calculates the final amount for transactionRequest.paymentMethod, so the caller must set the
     * method first; checkMaxPrice signals a too large amount with ArithmeticException, which
     * becomes a price error dialog and false.
     */
    private boolean isAmountValid() {
        try {
            BigDecimalUtils.checkMaxPrice(calculateCashReceiptAmounts(transactionRequest.paymentMethod).getFinalAmount());
        } catch (ArithmeticException e) {
            dialogs.showPriceError();
            return false;
        }

        return true;
    }

    private void proceedMcmPayment() {
        // Registers for the bus response before posting the request, and only when validation
        // passes. The registration is released by the response or when the fragment is destroyed.
        transactionRequest.paymentMethod = PaymentMethodEnum.MCM;
        if (isAmountValid()) {
            if (!mcmRegistered) {
                SmartPosBus.getBus().register(this);
                mcmRegistered = true;
            }
            dialogs.showProgress();
            CashReceiptAmounts cashReceiptAmounts = calculateCashReceiptAmounts(transactionRequest.paymentMethod);
            McmTransactionRegisterRequest request = new McmTransactionRegisterRequest();
            // The amount sent is the final amount rounded to two decimal places; the description
            // falls back to the item detail when no description was entered.
            request.amount = BigDecimalUtils.roundToScale(cashReceiptAmounts.getFinalAmount(), 2);
            request.currency = transactionRequest.currency;
            request.description = !StringUtils.isEmpty((CharSequence) transactionRequest.transactionDescriptions)
                    ? transactionRequest.transactionDescriptions
                    : transactionRequest.transactionItemDetail;
            request.detail = StringUtils.toStringSafe(getVariableSymbol(), false);
            SmartPosBus.getBus().post(request);
        }
    }

    private void payByCash() {
        LogUtils.debug(logTag, "User has chosen payment by cash");
        // Unlike card and MCM, the description is saved before the discount is checked, so it
        // enters history even if the discount is rejected.
        saveTransactionDescription();
        if (computeDiscount(PaymentMethodEnum.CASH)) {
            proceedCashPayment();
        }
    }

    private void proceedCashPayment() {
        transactionRequest.paymentMethod = PaymentMethodEnum.CASH;
        // The transaction is built before anything is written, so a DocumentHeaderException stores
        // nothing and only shows the payment error.
        if (isAmountValid()) {
            try {
                Transaction transaction = buildCashTransaction();
                documentHeaderProvider.insertHeader(transaction.getDocumentHeader());
                transactionsProvider.create(transaction);
                if (calledByApi) {
                    // API callers receive title 0 for cash, whereas card passes the computed title
                    // id.
                    SmartPosBus.getBus().post(new OverviewFragmentFinished(transaction.getId(), PaymentMethodEnum.CASH, transactionRequest, 0));
                } else {
                    Intent intent = new Intent(getActivity(), PaymentCashActivity.class);
                    intent.putExtra("transactionIdDb", transaction.getId());
                    intent.putExtra("transaction_request", transactionRequest);
                    intent.putExtra("cash_receipt_amounts", calculateCashReceiptAmounts(transactionRequest.paymentMethod));
                    intent.putExtra("cash_receipt_calculator", cashReceiptCalculator);
                    intent.putExtra("title", getTransactionTitleId(transaction));
                    startActivity(intent);
                }
            } catch (TransactionFactory.DocumentHeaderException e) {
                dialogs.showPaymentError();
            }
        }
    }

    private void payByCard() {
        LogUtils.debug(logTag, "User has chosen payment by card");
        // computeDiscount has already written the discount into the request synchronously, so
        // proceedCardPayment sees it even while the async display update may still be running.
        if (computeDiscount(PaymentMethodEnum.CARD)) {
            saveTransactionDescription();
            // Check the state of the app in the background without blocking the payment
            if (DeviceApiHelper.shouldRequestCheck()) {
                LogUtils.debug(logTag, "Doing a DeviceApi request in the background to check state of the app.");
                // No listener is passed and the payment proceeds without waiting for the check.
                DeviceApiHelper.sendRequest(getActivity().getApplicationContext(), null);
            }
            proceedCardPayment();
        }
    }

    /**
     * Title comes from arguments, defaulting to the payment title; money returns and the purchase
     * title are both mapped back to the payment title. Example: an argument of purchase yields the
     * payment title.
     */
    private int getTransactionTitleId(Transaction transaction) {
        int titleId = getArguments().getInt("payment_activity_title_id", R.string.title_activity_payment);
        if (transaction.isReturnMoney() || titleId == R.string.purchase) {
            titleId = R.string.title_activity_payment;
        }
        return titleId;
    }

    /**
     * MCM variant of the build steps: the transaction id and order number come from the MCM
     * response and are recorded by markAsMcmPayment.
     */
    private Transaction createTransaction(Long transactionId, String orderNumber) throws TransactionFactory.DocumentHeaderException {
        Transaction transaction = TransactionFactory.createTransaction(getActivity(), transactionRequest,
                calculateCashReceiptAmounts(transactionRequest.paymentMethod).getFinalAmount(), transactionType, getVariableSymbol());
        transaction = TransactionFactory.markAsMcmPayment(getActivity(), transaction, transactionId, orderNumber);
        return TransactionFactory.attachCashReceipt(transaction, new DocumentManager(new DocumentHeaderProvider(getActivity())), cashReceiptCalculator, buildCashReceiptData(PaymentMethodEnum.MCM), getDocumentNumberValue());
    }

    private CharSequence formatAmount(BigDecimal amount) {
        return FormatUtils.formatPriceWithCurrencySymbol(amount, transactionRequest.currency.getSymbol(), getActivity());
    }

    /**
     * Updates request, label and remembered last-used VAT together, then recalculates with the
     * default method so totals and VAT rows reflect the new rate.
     */
    private void changeVat(VatItem selected) {
        LogUtils.verbose(logTag, "Changing transaction VAT from " + selectedVat + " to " + selected);
        transactionRequest.setVatValue(selected.getValue());
        vatTextView.setText(FormatUtils.formatPercent(selected.getValue()));
        selectedVat = selected;
        SettingsHelper.getInstance().setLastUsedVat(selected);
        computeDiscount(defaultPaymentMethod);
    }

    /**
     * Order matters: transactionAmount must be set and views injected before any visibility logic,
     * since isDiscountHidden and refreshButtons read both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        transactionsProvider = new TransactionsProvider(getActivity());
        documentHeaderProvider = new DocumentHeaderProvider(getActivity());
        // transactionRequest must be non-null here, having come from saved state or arguments in
        // onCreate.
        transactionAmount = transactionRequest.getTransactionAmount();

        View root = inflater.inflate(R.layout.fragment_overview, container, false);
        Views.inject(this, root);

        String discount;
        // A hidden discount is forced to "0"; otherwise the saved text or the default discount is
        // shown.
        if (isDiscountHidden()) {
            discount = "0";
            discountLayout.setVisibility(View.GONE);
        } else {
            discount = savedInstanceState != null
                    ? savedInstanceState.getString("discount_text_key")
                    : PaymentHelper.getDefaultDiscount(getActivity());
        }
        discountEditText.setDiscountChangedListener(new DiscountChangedWatcher(this));

        discountEditText.setText(discount);
        if (savedInstanceState != null) {
            descriptionTextView.setText(savedInstanceState.getString("payment_description"));
            vats = savedInstanceState.getParcelableArrayList("vats_list");
            selectedVat = savedInstanceState.getParcelable("selected_vat");
        }
        refreshButtons();
        if (!fromCalculator) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
        }

        // For VAT taxpayers, calculator payments get the VAT selector and a loaded VAT list;
        // others hide the selector and show the computed VAT rows. Non-taxpayers keep the layout's
        // own visibility.
        if (SettingsHelper.getInstance().isVatTaxpayer()) {
            if (fromCalculator) {
                vatLayout.setVisibility(View.VISIBLE);
                loadVats();
            } else {
                vatLayout.setVisibility(View.GONE);
                vatLayoutRows.setVisibility(View.VISIBLE);
            }
        }

        if (transactionType == TransactionTypeEnum.REFUND) {
            documentNumberLayout.setVisibility(View.VISIBLE);
        }

        basketPriceTextView.setText(formatAmount(transactionAmount));

        applyProfile(SmartPosApp.getProfile());

        // The variable symbol comes from the caller's arguments and can be locked against editing.
        String variableSymbolFromIpc = StringUtils.toStringSafe(getArguments().getString("variable_symbol"), false);
        variableSymbolEditText.setText(variableSymbolFromIpc);

        boolean variableSymbolNotEditable = getArguments().getBoolean("variable_symbol_not_editable", false);
        variableSymbolEditText.setEnabled(!variableSymbolNotEditable);

        // Starts the first calculation so final price and VAT rows are filled once the async task
        // reports.
        computeDiscount(defaultPaymentMethod);
        return root;
    }

    /**
     * The VAT list comes from saved state or the provider and is sorted either way. Selection
     * order: restored selectedVat, else the last used code, else the highest rate; if none exists
     * nothing is selected and changeVat is not called. The provider is created at most once.
     */
    private void loadVats() {
        VatProvider vatProvider = null;
        if (vats == null) {
            vatProvider = new VatProvider(getActivity());
            vats = new ArrayList<>(vatProvider.getAll());
        }
        Collections.sort(vats);

        if (this.selectedVat == null) {
            if (vatProvider == null) {
                vatProvider = new VatProvider(getActivity());
            }
            VatItem tVat = vatProvider.getByCode(SettingsHelper.getInstance().getLastUsedVat());
            VatItem vat = tVat != null ? tVat : vatProvider.getHighest();

            if (vat != null) {
                changeVat(vat);
            }
        } else {
            changeVat(this.selectedVat);
        }
    }

    /**
     * Offers each dialog result code to the activity's DialogButtonRouter as a message for this
     * fragment's handler; -11111 has no case in H, so such a message does nothing there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        router.dispatchMessage(handler.obtainMessage(1010));
        router.dispatchMessage(handler.obtainMessage(1111));
        router.dispatchMessage(handler.obtainMessage(101010));
        router.dispatchMessage(handler.obtainMessage(111111));
        router.dispatchMessage(handler.obtainMessage(101011));
        router.dispatchMessage(handler.obtainMessage(-11111));
    }

    /**
     * Keys mirror those read in onCreate and onCreateView; the type is stored by name and may be
     * null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("transaction_request", transactionRequest);
        outState.putString("transaction_type_enum_key", transactionType == null ? null : transactionType.name());
        outState.putBoolean("called_by_api_key", calledByApi);
        outState.putString("discount_text_key", StringUtils.toStringSafe(discountEditText.getText(), false));
        outState.putParcelable("selected_vat", selectedVat);
        outState.putBoolean("from_calculator_key", fromCalculator);
        outState.putParcelableArrayList("vats_list", vats);
        outState.putString("payment_description", descriptionTextView.getText().toString());

        // Articles are saved only once loaded, which is what the containsKey check in onCreate
        // relies on.
        if (attachedArticles != null) {
            int size = attachedArticles.size();
            outState.putParcelableArray("all_attached_articles", attachedArticles.toArray(new Parcelable[size]));
        }
    }

    @Override
    public void onDiscountChanged() {
        computeDiscount(defaultPaymentMethod);
    }

    /**
     * Results can arrive after the fragment is detached; the getActivity check then skips all view
     * work.
     */
    @Override
    public void onCalculated(CashReceiptAmounts records) {
        if (getActivity() != null) {
            finalPriceTextView.setText(formatAmount(records.getDiscountedAmount()));
            vatLayoutRows.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            List<CashReceiptVatRecord> vatRecords = records.getVatRecords();
            // Rows are ordered by ascending rate, e.g. rates 21, 10, 15 are shown as 10, 15, 21.
            Collections.sort(vatRecords, new Comparator<CashReceiptVatRecord>() {
                @Override
                public int compare(CashReceiptVatRecord lhs, CashReceiptVatRecord rhs) {
                    return lhs.getVatRate().compareTo(rhs.getVatRate());
                }
            });

            for (CashReceiptVatRecord vatRecord : vatRecords) {
                View row = inflater.inflate(R.layout.overview_fragment_vat_row, vatLayoutRows, false);
                TextView vatPercentage = (TextView) row.findViewById(R.id.vat_label);
                vatPercentage.setText(getString(R.string.vat_overview_total_label, FormatUtils.formatPercent(vatRecord.getVatRate())));
                TextView vatValue = (TextView) row.findViewById(R.id.vat_value);
                vatValue.setText(FormatUtils.formatPriceWithCurrencySymbol(vatRecord.getVatAmount(), transactionRequest.currency.getSymbol(), getActivity()));
                vatLayoutRows.addView(row);
            }

            // Calculator payments without a chosen VAT hide the rows; otherwise rows show only if
            // at least one VAT record exists.
            if (selectedVat == null && fromCalculator) {
                vatLayoutRows.setVisibility(View.GONE);
            } else {
                vatLayoutRows.setVisibility(vatLayoutRows.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Returns false only when parseDiscount rejects the text, after it has shown the error and
     * reset the field; callers then stop the payment. On success the discount is set on the
     * request before the async task starts.
     */
    private boolean computeDiscount(PaymentMethodEnum paymentMethod) {
        boolean discountComputed = false;
        try {
            int discount = parseDiscount();
            transactionRequest.setDiscount(new BigDecimal(discount));
            new ComputeDiscountAsyncTask(buildCashReceiptData(paymentMethod), cashReceiptCalculator, this).execute();
            discountComputed = true;
        } catch (NumberFormatException e) {
            // Nothing to do
        }
        return discountComputed;
    }

    /**
     * Same sequence as cash: set method, validate, build, insert header then transaction, and hand
     * over to the bus or PaymentIcmpActivity.
     */
    private void proceedCardPayment() {
        transactionRequest.paymentMethod = PaymentMethodEnum.CARD;
        if (isAmountValid()) {
            try {
                Transaction transaction = buildCardTransaction();
                documentHeaderProvider.insertHeader(transaction.getDocumentHeader());
                transactionsProvider.create(transaction);
                if (calledByApi) {
                    SmartPosBus.getBus().post(new OverviewFragmentFinished(transaction.getId(), PaymentMethodEnum.CARD, transactionRequest, getTransactionTitleId(transaction)));
                } else {
                    Intent intent = new Intent(getActivity(), PaymentIcmpActivity.class);
                    intent.putExtra("transactionIdDb", transaction.getId());
                    intent.putExtra("cash_receipt_calculator", cashReceiptCalculator);
                    intent.putExtra("cash_receipt_amounts", calculateCashReceiptAmounts(transactionRequest.paymentMethod));
                    intent.putExtra("transaction_request", transactionRequest);
                    intent.putExtra("title", getTransactionTitleId(transaction));
                    startActivity(intent);
                }
            } catch (TransactionFactory.DocumentHeaderException e) {
                dialogs.showPaymentError();
            }
        }
    }

    private void payByMcm() {
        LogUtils.debug(logTag, "User has chosen payment by card");
        if (computeDiscount(PaymentMethodEnum.MCM)) {
            saveTransactionDescription();
            // Check the state of the app in the background without blocking the payment
            if (DeviceApiHelper.shouldRequestCheck()) {
                LogUtils.verbose(logTag, "Doing a DeviceApi request in the background to check state of the app.");
                DeviceApiHelper.sendRequest(getActivity().getApplicationContext(), null);
            }
            proceedMcmPayment();
        }
    }

    /**
     * Creates the transaction with the final amount, marks it as a card payment and attaches a
     * cash receipt computed for CARD with the document number, if any.
     */
    private Transaction buildCardTransaction() throws TransactionFactory.DocumentHeaderException {
        Transaction transaction = TransactionFactory.createTransaction(getActivity(), transactionRequest,
                calculateCashReceiptAmounts(transactionRequest.paymentMethod).getFinalAmount(), transactionType, getVariableSymbol());
        transaction = TransactionFactory.markAsCardPayment(getActivity(), transaction);
        return TransactionFactory.attachCashReceipt(transaction, new DocumentManager(new DocumentHeaderProvider(getActivity())), cashReceiptCalculator, buildCashReceiptData(PaymentMethodEnum.CARD), getDocumentNumberValue());
    }

    private Transaction buildCashTransaction() throws TransactionFactory.DocumentHeaderException {
        Transaction transaction = TransactionFactory.createTransaction(getActivity(), transactionRequest,
                calculateCashReceiptAmounts(transactionRequest.paymentMethod).getFinalAmount(), transactionType, getVariableSymbol());
        transaction = TransactionFactory.markAsCashPayment(getActivity(), transaction);
        return TransactionFactory.attachCashReceipt(transaction, new DocumentManager(new DocumentHeaderProvider(getActivity())), cashReceiptCalculator, buildCashReceiptData(PaymentMethodEnum.CASH), getDocumentNumberValue());
    }

    private String getVariableSymbol() {
        return variableSymbolEnabled ? StringUtils.toStringSafe(variableSymbolEditText.getText(), false) : null;
    }

    /**
     * Checks the edit text's own visibility; null means no document number is passed to the
     * receipt.
     */
    private BigInteger getDocumentNumberValue() {
        return documentNumber.getVisibility() != View.VISIBLE ? null : documentNumber.getValue();
    }

    /**
     * Empty text means 0. Values of 100 or more and non-numeric text show the discount error,
     * reset the field to "0" and rethrow. Example: "25" gives 25; "100" gives the error.
     */
    private int parseDiscount() {
        int discount = 0;

        if (StringUtils.isEmpty(discountEditText.getText())) {
            return discount;
        }

        try {
            discount = Integer.parseInt(discountEditText.getText().toString());
            if (discount >= 100) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            dialogs.showDiscountError();
            discountEditText.setText("0");
            throw e;
        }

        return discount;
    }

    // Part of dialog-buttons message-passing.
    final void returnToDashboard() {
        // Pops the whole back stack, then brings the dashboard to the top with CLEAR_TOP; does
        // nothing once detached.
        if (getActivity() != null) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(getActivity(), DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Dispatches by identity against the injected fields; clicks from other views fall through
     * with no action.
     */
    public void onClick(View clicked) {
        if (clicked == btnPayByCard) {
            payByCard();
        } else if (clicked == btnPayByMcm) {
            payByMcm();
        } else if (clicked == btnPayByCash) {
            payByCash();
        } else if (clicked == descriptionTextView) {
            showPaymentDescriptionDialog();
        } else if (clicked == vatLayout) {
            showVatDialog();
        }
    }

    /**
     * Keeps a most-recent-first history of at most five entries. Example: [a,b,c,d,e] with c gives
     * [c,a,b,d,e]; with f gives [f,a,b,c,d,e], trimmed to [f,a,b,c,d].
     */
    private void saveTransactionDescription() {
        if (StringUtils.isEmpty((CharSequence) transactionRequest.transactionDescriptions)) {
            LogUtils.verbose(logTag, "No transaction descriptions has been set");
            return;
        }

        final int maxHistorySize = 5;

        SettingsHelper settingsHelper = SettingsHelper.getInstance();
        List<String> history = SettingsHelper.getInstance().getPaymentDescriptionHistory();
        String lastDesc = transactionRequest.transactionDescriptions;

        // Remove the last desc from the list if contains and add it to the top of the list
        if (history.remove(lastDesc)) {
            history.add(0, lastDesc);
        } else {
            history.add(0, lastDesc);
            // Limit the history size to max 5 records
            if (history.size() > maxHistorySize) {
                LogUtils.verbose(logTag, "Current history size is " + history.size() + ". Last items will be removed to store only " + maxHistorySize + " records.");
                history = history.subList(0, maxHistorySize);
            }
        }

        settingsHelper.setPaymentDescriptionHistory(history);
    }

    /**
     * Unregisters first, so only one response is handled per request. A null status and EMPTY show
     * the service error, FAIL the credentials error; SUCCESS stores the transaction with the
     * response's transaction id and order number, then hands over like the other payments.
     */
    @Subscribe
    public void onMcmTransactionRegisterResponseEvent(final McmTransactionRegisterResponse response) {
        LogUtils.debug(logTag, "Just got McmTransactionRegisterResponse " + response);
        SmartPosBus.getBus().unregister(this);
        mcmRegistered = false;
        dialogs.hideProgress();

        final ResponseStatus status = response.status;
        if (status == null) {
            LogUtils.warn(logTag, "No responseStatus in received event. Stop processing");
            dialogs.showServiceError();
            return;
        }

        switch (status) {
            case SUCCESS:
                try {
                    Transaction transaction = createTransaction(response.transactionId, response.orderNumber);
                    documentHeaderProvider.insertHeader(transaction.getDocumentHeader());
                    transactionsProvider.create(transaction);
                    if (calledByApi) {
                        SmartPosBus.getBus().post(new OverviewFragmentFinished(transaction.getId(), PaymentMethodEnum.MCM, transactionRequest, 0));
                    } else {
                        Intent intent = new Intent(getActivity(), PaymentMcmActivity.class);
                        intent.putExtra("transactionIdDb", transaction.getId());
                        intent.putExtra("transaction_request", transactionRequest);
                        intent.putExtra("cash_receipt_calculator", cashReceiptCalculator);
                        intent.putExtra("cash_receipt_amounts", calculateCashReceiptAmounts(transactionRequest.paymentMethod));
                        startActivity(intent);
                    }
                } catch (TransactionFactory.DocumentHeaderException e) {
                    dialogs.showPaymentError();
                }
                break;

            case FAIL:
                dialogs.showCredentialsError();
                break;

            case EMPTY:
                dialogs.showServiceError();
                break;
        }

    }

    /**
     * API callers are shown the pair dialog each time the fragment resumes while the device is
     * blocked.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (calledByApi && SettingsHelper.getInstance().isSmartPosBlocked()) {
            dialogs.showPairDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Releases a registration left open when no MCM response arrived before destruction.
        if (mcmRegistered) {
            SmartPosBus.getBus().unregister(this);
            mcmRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * The dialog receives a copy of the history; its positive result comes back as 101010 to H,
     * which stores the text and the new history.
     */
    private void showPaymentDescriptionDialog() {
        SettingsHelper settingsHelper = SettingsHelper.getInstance();
        ArrayList<String> history = new ArrayList<>(settingsHelper.getPaymentDescriptionHistory());
        new PaymentDescriptionDialogFragment.Builder()
                .setPositiveAction(101010)
                .setNegativeAction(-11111)
                .setCurrValue(descriptionTextView.getText().toString())
                .setHistory(history)
                .build()
                .show(getFragmentManager(), "dialog");
    }

    /**
     * Prefixes any title other than the overview title with the overview title and an en dash,
     * e.g. overview + " – " + payment; sets both the activity and the action bar titles.
     */
    @Override
    protected void updateTitle() {
        int titleRes = getTitleRes();
        if (titleRes != 0) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                String title = getString(titleRes);
                if (titleRes != R.string.title_activity_overview) {
                    String suffixTitle = getString(R.string.title_activity_overview);
                    title = suffixTitle + " – " + title;
                }
                activity.setTitle(title);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        }
    }

    /**
     * Falls back to the overview title when there are no arguments or the key is missing.
     */
    @Override
    public int getTitleRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt("payment_activity_title_id", R.string.title_activity_overview) : R.string.title_activity_overview;
    }

    /**
     * The chosen item returns to H as 111111, which calls changeVat.
     */
    private void showVatDialog() {
        VatDialogFragment.create(getString(R.string.choose_vat), 0, buildVatDialogItems(), 111111, -11111)
                .show(getFragmentManager(), "dialog");
    }

    /**
     * Expects vats to be loaded, as loadVats does when the VAT selector is made visible; items
     * keep the sorted order.
     */
    private Parcelable[] buildVatDialogItems() {
        Parcelable[] options = new Parcelable[vats.size()];
        for (int i = 0; i < vats.size(); i++) {
            VatItem vatItem = vats.get(i);
            options[i] = new VatDialogItem(vatItem);
        }
        return options;
    }

    /**
     * Only enabling changes views: the variable symbol row is shown and the discount field's IME
     * action moves on to the next field.
     */
    private void applyProfile(Profile profile) {
        variableSymbolEnabled = profile.variableSymbolEnabled;
        if (profile.variableSymbolEnabled) {
            discountEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            variableSymbolLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bundles VAT-payer status, the live request, the payment method and the attached articles,
     * loading the articles on the first call.
     */
    private CashReceiptCalculator.CashReceiptData buildCashReceiptData(PaymentMethodEnum paymentMethod) {
        if (attachedArticles == null) {
            attachedArticles = getInventoryProvider().getAttachedArticles();
        }

        return new CashReceiptCalculator.CashReceiptData()
                .setWithVat(SettingsHelper.getInstance().isVatTaxpayer())
                .setRequest(transactionRequest)
                .setPaymentMethod(paymentMethod)
                .setArticleItems(attachedArticles);
    }

    /**
     * Synchronous counterpart of the async task, used by validation, transaction building and
     * payment extras.
     */
    private CashReceiptAmounts calculateCashReceiptAmounts(PaymentMethodEnum paymentMethod) {
        return cashReceiptCalculator.calculate(buildCashReceiptData(paymentMethod));
    }

}
