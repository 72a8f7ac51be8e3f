/*
 * Turns an incoming payment request, delivered either as an SDK request in the intent extras or as
 * a URL in the intent data, into the fragments, activity controllers, database record and reply
 * intent that the hosting activity needs. The call type is worked out again on every use from
 * whether the held activity's intent carries data. getCurrentRequest yields an AeviRequest,
 * asFinancialRequest narrows it, and buildTransactionRequest and the fragment factories build on
 * that. A URL call ends with an ACTION_VIEW intent to a back URL carrying result query parameters,
 * while an SDK call ends with a result intent. The activity is held weakly, and methods that need
 * it throw IllegalStateException once it has been collected.
 */
package cz.cylelin.aevi.smartpos.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.AeviRequestDataMissingException;
import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.PaymentConfiguration;
import com.telbelia.payment.TransactionErrorCode;
import com.telbelia.payment.TransactionStatus;
import com.telbelia.payment.TransactionType;
import com.telbelia.payment.internal.InternalTransactionResult;
import com.telbelia.payment.internal.PaymentApplicationRequestValidator;

import cz.cylelin.aevi.smartpos.api.url.ApiException;
import cz.cylelin.aevi.smartpos.api.url.ApiUriBuilder;
import cz.cylelin.aevi.smartpos.api.url.ApiUriParser;
import cz.cylelin.aevi.smartpos.api.url.BackUrlRequest;
import cz.cylelin.aevi.smartpos.api.url.UrlPaymentRequest;
import cz.cylelin.aevi.smartpos.bus.OverviewFragmentFinished;
import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.ApiRequestHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.helpers.TransactionRequestHelper;
import cz.cylelin.aevi.smartpos.model.PaymentCashReturnUi;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewFragment;
import cz.cylelin.aevi.smartpos.payment.card.PaymentCardController;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashReceiptFragment;
import cz.cylelin.aevi.smartpos.payment.cash.ReturnCashController;
import cz.cylelin.aevi.smartpos.provider.ConfigurationProvider;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmReceiptFragment;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator.CashReceiptData;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Holds no state besides the activity reference, so one instance can serve every step of a single
 * request for as long as its activity lives.
 */
public class ApiRequestController {

    private static final String TAG = ApiRequestController.class.getSimpleName();

    /**
     * Weak, so this controller never keeps a finished activity in memory; every method that reads
     * it checks for null first.
     */
    private final WeakReference<Activity> activityRef;

    public ApiRequestController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The activity is only checked for presence here. The fragment is told it was called by the
     * API and hides discounts, and it receives the transaction type and title resource computed by
     * ApiRequestHelper from the request.
     */
    public Fragment createOverviewFragment(FinancialRequest request, TransactionRequest transactionRequest) throws ApiException {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }

        ApiRequestHelper helper = new ApiRequestHelper(request);
        OverviewFragment fragment = new OverviewFragment();
        // The 5 is only a capacity hint; up to seven entries can be added below and the Bundle
        // grows as needed.
        Bundle args = new Bundle(5);
        args.putSerializable("transaction_type", helper.getTransactionType());
        args.putInt("payment_activity_title_id", helper.getTransactionTitleRes());
        args.putBoolean("hide_discount", true);
        args.putBoolean("called_by_api", true);
        args.putParcelable("transaction_request", transactionRequest);

        // Only URL requests carry a variable symbol; when one is given it is locked in the
        // overview, and SDK requests leave the field editable.
        if (request instanceof UrlPaymentRequest) {
            UrlPaymentRequest urlPaymentRequest = (UrlPaymentRequest) request;
            String variableSymbol = urlPaymentRequest.getVariableSymbol();
            if (!StringUtils.isEmpty(variableSymbol)) {
                args.putString("variable_symbol", variableSymbol);
                args.putBoolean("variable_symbol_not_editable", true);
            }
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment type is chosen by the method picked in the overview, and an unknown method
     * throws before any amounts are computed. Every fragment then gets the same arguments: the
     * request, the database id of the transaction, and receipt amounts from the company country's
     * calculator based on the attached articles, the method and the VAT-payer setting.
     */
    public Fragment createPaymentFragment(OverviewFragmentFinished event, InventoryProvider inventoryProvider, Transaction transaction) throws ApiException {
        PaymentMethodEnum method = event.paymentMethod;
        Fragment paymentFragment;

        switch (method) {
            case CARD:
                paymentFragment = new PaymentCardController();
                break;
            case MCM:
                paymentFragment = new PaymentMcmFragment().setTitleRes(event.titleRes);
                break;
            case CASH:
                paymentFragment = new ReturnCashController();
                break;
            default: {
                throw new IllegalArgumentException("Cannot create PaymentFragment for transaction method " + method);
            }
        }

        Bundle args = new Bundle();
        args.putParcelable("transaction_request", event.transactionRequest);
        args.putInt("transactionIdDb", event.transactionId);

        // Relies on a company country being set, which is the condition checkConfigured tests.
        CashReceiptCalculator calculator = SettingsHelper.getInstance().getCompanyCountry().getCashReceiptCalculator();
        CashReceiptAmounts amounts = calculator.calculate(new CashReceiptData().
                setArticleItems(inventoryProvider.getAttachedArticles()).
                setPaymentMethod(method).
                setWithVat(SettingsHelper.getInstance().isVatTaxpayer()).
                setRequest(event.transactionRequest));
        args.putParcelable("cash_receipt_amounts", amounts);
        // The same computed amounts go both into the arguments directly and into the UI model
        // built with the transaction.
        PaymentCashReturnUi uiModel = new PaymentCashReturnUi(transaction, amounts);
        args.putParcelable("uiModel", uiModel);

        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    /**
     * Only MCM and CASH have receipt fragments; a CARD transaction reaching this method throws
     * IllegalArgumentException, although createPaymentFragment accepts CARD.
     */
    public Fragment createReceiptFragment(Transaction transaction, TransactionReceipt receipt) {
        BaseFragment receiptFragment;

        PaymentMethodEnum paymentMethod = transaction.getPaymentMethod();
        switch (paymentMethod) {
            case MCM:
                receiptFragment = PaymentMcmReceiptFragment.newInstance(transaction, receipt);
                break;
            case CASH:
                receiptFragment = PaymentCashReceiptFragment.newInstance(transaction, receipt,
                        R.string.title_activity_payment);
                break;
            default: {
                throw new IllegalArgumentException("Cannot create PaymentFragment for transaction method " + paymentMethod);
            }
        }

        return receiptFragment;
    }

    /**
     * CARD maps to the Icmp controller variant; each controller is bound to the given payment
     * activity.
     */
    public PaymentActivityController createPaymentController(PaymentActivity paymentActivity, PaymentMethodEnum paymentMethod) {
        PaymentActivityController controller;

        switch (paymentMethod) {
            case CARD:
                controller = new PaymentActivityController.PaymentIcmpActivityController(paymentActivity);
                break;
            case MCM:
                controller = new PaymentActivityController.PaymentMcmActivityController(paymentActivity);
                break;
            case CASH:
                controller = new PaymentActivityController.PaymentCashActivityController(paymentActivity);
                break;
            default: {
                throw new IllegalArgumentException("Cannot create PaymentFragment for transaction method " + paymentMethod);
            }
        }

        return controller;
    }

    /**
     * A set company country is what counts as configured. The exception carries no request and the
     * NONE error code.
     */
    public void checkConfigured() throws ApiException {
        if (SettingsHelper.getInstance().getCompanyCountry() == null) {
            throw new ApiException("Unable to do payment transaction. SmartPOS in not configured yet.", null, TransactionErrorCode.NONE);
        }
    }

    /**
     * Only a close batch gets its own title; every other type, refunds and reversals included,
     * shows the purchase title.
     */
    public int getTitleResId(TransactionRequest request) {
        switch (request.transactionType) {
            case CLOSE_BATCH: {
                return R.string.close_batch;
            }
            default: {
                return R.string.purchase;
            }
        }
    }

    /**
     * The status comes from TransactionRequestHelper's reading of the stored transaction. The
     * timestamp is the moment of this call, not of the transaction, and the merchant id field is
     * filled with the merchant name.
     */
    public InternalTransactionResult buildTransactionResult(Transaction transaction) {
        TransactionRequestHelper transactionRequestHelper = new TransactionRequestHelper(transaction);
        InternalTransactionResult result = new InternalTransactionResult();
        result.setTimeStamp(new Date());
        result.setTerminalId(StringUtils.toStringSafe(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId(), false));
        result.setStatus(transactionRequestHelper.getTransactionStatus());
        result.setMerchantId(SettingsHelper.getInstance().getMerchantName());
        return result;
    }

    /**
     * The validator needs the package of the caller. A URL call has no calling activity, so the
     * app's own package is used. An SDK call uses the calling activity's package, or an empty
     * string when the activity was not started for a result. A failed check and a
     * SecurityException both end as MALFORMED_REQUEST, and the latter keeps its cause.
     */
    public void validateRequest(AeviRequest request) throws ApiException {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }
        try {
            boolean isValidRequest = PaymentApplicationRequestValidator.isValid(activity,
                    getApiCallType() == ApiCallType.URL ? activity.getPackageName() // a URL call has no known caller
                            : activity.getCallingActivity() == null ? "" : activity.getCallingActivity().getPackageName(),
                    request);

            if (!isValidRequest) {
                throw new ApiException("AeviRequest is not valid - " + request, request, TransactionErrorCode.MALFORMED_REQUEST);
            }
        } catch (SecurityException e) {
            throw new ApiException("AeviRequest is not valid - " + request, request, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
    }

    /**
     * Purchase, refund and reverse count as payments; any other type, such as a close batch,
     * returns false.
     */
    public boolean isPaymentType(FinancialRequest request) throws ApiException {
        ApiRequestHelper helper = new ApiRequestHelper(request);
        switch (helper.getTransactionType()) {
            case PURCHASE:
            case REFUND:
            case REVERSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Wrapping the cast turns a non-financial request into a MALFORMED_REQUEST ApiException that
     * carries the request. A null request passes the cast and is returned as null.
     */
    public FinancialRequest asFinancialRequest(AeviRequest request) throws ApiException {
        try {
            return (FinancialRequest) request;
        } catch (ClassCastException e) {
            throw new ApiException("Request is not FinancialRequest", request, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
    }

    /**
     * Cash-out is rejected before anything is built. A close batch carries only its type, and
     * every other type also gets the currency and an amount.
     */
    public TransactionRequest buildTransactionRequest(FinancialRequest request) throws ApiException {
        ApiRequestHelper helper = new ApiRequestHelper(request);
        helper.ensureNoCashOut();

        TransactionRequest transactionRequest = new TransactionRequest();

        transactionRequest.transactionType = helper.getTransactionType();
        switch (transactionRequest.transactionType) {
            case CLOSE_BATCH: {
                break;
            }
            default: {
                transactionRequest.currency = helper.getCurrency();
                BigDecimal amount = helper.getAmount();
                // The amount is checked before it is stored, so a rejected amount never reaches
                // the request.
                helper.checkAmount(amount);
                transactionRequest.setTransactionAmount(amount);
                break;
            }
        }

        return transactionRequest;
    }

    /**
     * Supported types come from the payment configuration that ConfigurationProvider builds for
     * the activity.
     */
    public void checkTransactionTypeSupported(AeviRequest request) throws ApiException {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }
        PaymentConfiguration configurationProvider = ConfigurationProvider.createPaymentConfiguration(activity);
        List<TransactionType> supportedTypes = Arrays.asList(configurationProvider.getSupportedTransactions());
        TransactionType type = request.getTransactionType();
        // A request without a type passes this check; only a known type that is missing from the
        // list is rejected.
        if (type != null && !supportedTypes.contains(type)) {
            throw new ApiException("TransactionType " + type + " is not supported by SmartPOS", request, TransactionErrorCode.TRANSACTION_TYPE_NOT_SUPPORTED);
        }
    }

    /**
     * getApiCallType returns only URL or AEVI_SDK, so the final branch is not reached by the shown
     * code.
     */
    public AeviRequest getCurrentRequest() throws ApiException {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }

        ApiCallType apiCallType = getApiCallType();
        AeviRequest request;
        if (apiCallType == ApiCallType.AEVI_SDK) {
            request = extractAeviRequest(activity.getIntent());
        } else if (apiCallType == ApiCallType.URL) {
            request = parseRequestFromIntent(activity.getIntent());
        } else {
            throw new ApiException("Unknown type of request", null, TransactionErrorCode.MALFORMED_REQUEST);
        }
        return request;
    }

    /**
     * The exception carries no request, since none could be read from the intent.
     */
    private AeviRequest extractAeviRequest(Intent intent) throws ApiException {
        try {
            return AeviRequest.parseFromIntent(intent);
        } catch (AeviRequestDataMissingException e) {
            throw new ApiException("No AeviRequest found in intent", null, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
    }

    /**
     * URL callers are answered by opening their back URL; SDK callers by finishing the activity
     * with a result.
     */
    public FinishMethod getFinishMethod() {
        return getApiCallType() == ApiCallType.URL ? FinishMethod.CALL_URL : FinishMethod.FINISH;
    }

    /**
     * Any intent data at all marks a URL call, even if it cannot later be parsed as a request.
     */
    private ApiCallType getApiCallType() {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }

        return activity.getIntent().getData() != null ? ApiCallType.URL : ApiCallType.AEVI_SDK;
    }

    /**
     * createRequest runs only after validate has passed, so a malformed URI stops with the
     * parser's ApiException and no request object is built.
     */
    private AeviRequest parseRequestFromIntent(Intent intent) throws ApiException {
        Uri uri = intent.getData();
        ApiUriParser parser = ApiUriParser.parse(uri);
        parser.validate();

        return parser.createRequest();
    }

    /**
     * Only close batch transactions can be created here; every other type is rejected as
     * TRANSACTION_TYPE_NOT_SUPPORTED. After that the payment method is checked and the transaction
     * is inserted, and anything other than exactly one inserted row throws IllegalStateException.
     */
    public Transaction createAndSaveTransaction(FinancialRequest request, TransactionRequest transactionRequest) throws ApiException {
        Context activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }

        Transaction transaction;
        switch (transactionRequest.transactionType) {
            case CLOSE_BATCH: {
                transaction = TransactionHelper.getInstance().createCloseBatchTransaction();
                break;
            }
            default: {
                throw new ApiException("Transaction type " + transactionRequest.transactionType + " is not supported",
                        request, TransactionErrorCode.TRANSACTION_TYPE_NOT_SUPPORTED);
            }
        }

        // Checked before the insert, so a disabled payment method leaves no row in the database.
        checkPaymentMethodEnabled(request, transaction);

        TransactionsProvider provider = new TransactionsProvider(activity);
        int count = provider.create(transaction);
        if (count != 1) {
            throw new IllegalStateException("Could not save transaction to DB");
        }

        return transaction;
    }

    /**
     * Gives the back URL encoded in the intent data, or null when there is no data or it cannot be
     * parsed.
     */
    private Uri getCurrentUri() {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        return uri == null ? null : parseBackUrl(uri);
    }

    /**
     * Every parse failure is swallowed and becomes null, so looking up a return address never
     * throws.
     */
    private Uri parseBackUrl(Uri uri) {
        try {
            ApiUriParser parser = ApiUriParser.parse(uri);
            return parser.getBackUrl();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * URL requests already carry their back URL. Any other request falls back to parsing the
     * intent data, which gives null for SDK calls.
     */
    public Uri getReturnUrl(AeviRequest request) {
        Uri uri;
        if (request instanceof UrlPaymentRequest) {
            UrlPaymentRequest urlPaymentRequest = (UrlPaymentRequest) request;
            uri = urlPaymentRequest.getBackUrl();
        } else {
            uri = getCurrentUri();
        }
        return uri;
    }

    /**
     * For URL calls the uri must be non-null and e is ignored; the result is an ACTION_VIEW intent
     * to the uri with the error state. For SDK calls the uri and transaction are ignored and the
     * result carries ERROR status with e's error code.
     */
    public Intent buildFailureIntent(Uri uri, ApiException e, Transaction transaction) {
        Intent intent;
        switch (getApiCallType()) {
            case URL: {
                intent = buildUrlResultIntent(uri, transaction);
                break;
            }
            case AEVI_SDK: {
                intent = buildErrorIntent(e);
                break;
            }
            default:
                // Cannot be reached with the two call types that getApiCallType returns.
                throw new IllegalStateException("Unsupported type of request '" + getApiCallType() + "'");
        }
        return intent;
    }

    /**
     * For URL calls the request must be a BackUrlRequest, since its back URL is read after a cast.
     * For SDK calls the request is echoed into the result intent together with the transaction's
     * result.
     */
    public Intent buildResponseIntent(AeviRequest request, Transaction transaction) {
        Intent intent;
        switch (getApiCallType()) {
            case URL: {
                intent = buildBackUrlIntent(request, transaction);
                break;
            }
            case AEVI_SDK: {
                intent = buildSdkResultIntent(request, transaction);
                break;
            }
            default:
                throw new IllegalStateException("Unsupported type of request");
        }
        return intent;
    }

    /**
     * The error code and any request both come from the exception, so one ApiException is enough
     * to build the whole SDK error reply.
     */
    private Intent buildErrorIntent(ApiException e) {
        TransactionErrorCode errorCode = e.errorCode;
        AeviRequest request = e.request;
        LogUtils.info(TAG, String.format("Bailing out of the simulator. Reason %s", errorCode));
        Intent intent = new Intent();
        // The request is null when the failure happened before one could be read, for example a
        // missing extra or an unconfigured app; the reply then holds only the result.
        if (request != null) {
            request.addToIntent(intent);
        }
        InternalTransactionResult result = new InternalTransactionResult();
        result.setStatus(TransactionStatus.ERROR);
        result.setErrorCode(errorCode);
        result.putIntoIntent(intent);
        return intent;
    }

    /**
     * The same result that buildTransactionResult builds, placed into a fresh intent after the
     * echoed request when there is one.
     */
    private Intent buildSdkResultIntent(AeviRequest request, Transaction transaction) {
        InternalTransactionResult result = buildTransactionResult(transaction);
        Log.i(TAG, String.format("Finished processing the transaction. Status %s", result.getStatus()));
        Intent intent = new Intent();
        if (request != null) {
            request.addToIntent(intent);
        }
        result.putIntoIntent(intent);
        return intent;
    }

    /**
     * A null return address is rejected here instead of producing a view intent with no target.
     */
    private Intent buildUrlResultIntent(Uri returnUrl, Transaction transaction) {
        if (returnUrl == null) {
            throw new IllegalArgumentException("returnUrl == null");
        }
        Uri uri = buildVariableSymbolUri(returnUrl, transaction);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Every state other than APPROVED is reported as DECLINED, including states that are not final
     * failures.
     */
    private String transactionStateToString(TransactionStatesEnum state) {
        return state == TransactionStatesEnum.APPROVED ? "APPROVED" : "DECLINED";
    }

    /**
     * CARD needs a configured EFT connection and MCM an activated account. CASH and other methods
     * pass unchecked, and both failures use the NONE error code.
     */
    private void checkPaymentMethodEnabled(FinancialRequest request, Transaction transaction) throws ApiException {
        switch (transaction.getPaymentMethod()) {
            case CARD: {
                if (!ConstantsEFT.isConnectionConfigured()) {
                    throw new ApiException("Card payments are not enabled", request, TransactionErrorCode.NONE);
                }
                break;
            }
            case MCM: {
                if (!SettingsHelper.getInstance().isMcmActivated()) {
                    throw new ApiException("MCMobile payments are not enabled", request, TransactionErrorCode.NONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Throws ClassCastException when the request is not a BackUrlRequest; buildResponseIntent
     * reaches this only for URL calls.
     */
    private Intent buildBackUrlIntent(AeviRequest request, Transaction transaction) {
        BackUrlRequest backUrlRequest = (BackUrlRequest) request;
        Uri resultUri = buildResultUri(backUrlRequest.getBackUrl(), transaction);
        Intent intent = new Intent(Intent.ACTION_VIEW, resultUri);
        return intent;
    }

    /**
     * State and method are always added. The response code, transaction id and variable symbol are
     * added only when present. For example, an approved CASH transaction with document number 42
     * and no variable symbol gets state APPROVED, method CASH and transaction id 42.
     */
    public Uri buildResultUri(Uri uri, Transaction transaction) {
        ApiUriBuilder builder = new ApiUriBuilder(uri);
        builder.setState(transactionStateToString(transaction.getState()));
        builder.setMethod(paymentMethodToString(transaction.getPaymentMethod()));
        if (transaction.getResponseCode() != null) {
            builder.setResponseCode(transaction.getResponseCode());
        }
        if (!StringUtils.isEmpty(getPaymentId(transaction))) {
            builder.setTransactionId(getPaymentId(transaction));
        }
        if (!StringUtils.isEmpty(transaction.getVariableSymbol())) {
            builder.setVariableSymbol(transaction.getVariableSymbol());
        }
        return builder.build();
    }

    /**
     * Marks the back URL as an error and, when one is known, adds the variable symbol so the
     * caller can match the failure to its order.
     */
    public Uri buildVariableSymbolUri(Uri uri, Transaction transaction) {
        ApiUriBuilder builder = new ApiUriBuilder(uri);
        builder.setErrorState();
        String variableSymbol = getVariableSymbolOrDefault(transaction);
        if (!StringUtils.isEmpty(variableSymbol)) {
            builder.setVariableSymbol(variableSymbol);
        }
        return builder.build();
    }

    /**
     * A null transaction means the failure came before one was created, so the symbol is read from
     * the original request URI instead.
     */
    private String getVariableSymbolOrDefault(Transaction transaction) {
        return transaction == null ? getVariableSymbolFromIntent() : transaction.getVariableSymbol();
    }

    /**
     * getQueryParameter throws for non-hierarchical URIs; the catch turns that case, like having
     * no data, into null.
     */
    private String getVariableSymbolFromIntent() {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity was garbage collected");
        }
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        try {
            return uri == null ? null : uri.getQueryParameter("variableSymbol");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The strings match the enum constant names; a method outside these three throws.
     */
    private String paymentMethodToString(PaymentMethodEnum paymentMethod) {
        String paymentMethodString;
        switch (paymentMethod) {
            case CARD:
                paymentMethodString = "CARD";
                break;
            case MCM:
                paymentMethodString = "MCM";
                break;
            case CASH:
                paymentMethodString = "CASH";
                break;
            default:
                throw new IllegalArgumentException("Cannot determine payment method. - Method " + paymentMethod + " is unknown");
        }
        return paymentMethodString;
    }

    /**
     * The identifier reported depends on the method: the card payment id for CARD, the payment id
     * turned into a string for MCM, and the document number of the document header for CASH.
     */
    private String getPaymentId(Transaction transaction) {
        String paymentId;

        switch (transaction.getPaymentMethod()) {
            case CARD:
                paymentId = transaction.getPaymentIdCard();
                break;
            case MCM:
                paymentId = String.valueOf(transaction.getPaymentId());
                break;
            case CASH:
                paymentId = String.valueOf(transaction.getDocumentHeader().getDocumentNumber());
                break;
            default:
                throw new IllegalArgumentException("Cannot determine payment id. - Method " + transaction.getPaymentMethod() + " is unknown");
        }
        return paymentId;
    }

    /**
     * Chosen by getApiCallType purely from whether the activity's intent has data.
     */
    enum ApiCallType {
        /** the request came as a URL in the intent data */
        URL,
        /** the request came via Aevi SDK */
        AEVI_SDK
    }

    /**
     * Enumeration of possible ways to finish the activity
     */
    public enum FinishMethod {
        /** Just stop the activity (and the request processing) */
        FINISH,
        /** call the URL provided in the request */
        CALL_URL
    }
}
