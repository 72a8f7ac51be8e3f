/*
 * Runs the cash step of a payment: the fragment holds a PaymentCashReturnUi model (the transaction
 * plus its cash receipt amounts) under the "uiModel" key, first in its arguments and later in
 * saved state. On first creation it shows one of two screens, depending on whether the transaction
 * returns money, and hands each screen the same arguments. Received amounts come in through
 * receiveAmount or receiveAmountFromText, and each call recomputes the change on the shared model.
 * finishTransaction then checks the amounts, builds a cash receipt if the company country asks for
 * one, attaches it, marks the transaction APPROVED and stores it through the given provider.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.cylelin.aevi.smartpos.helpers.CurrencyHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.PaymentCashReturnUi;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.provider.ReceiptLogoProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.receipt.ReceiptBuilder;
import cz.cylelin.aevi.smartpos.receipt.ReceiptViewHelper;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;

import java.math.BigDecimal;

public class ReturnCashController extends BaseControllerFragment {

    /**
     * Multiplying by this turns "amount minus received" into "received minus amount".
     */
    private static final BigDecimal MINUS_ONE = new BigDecimal(-1);

    /**
     * Shared model read and changed by every method below; onCreate sets it again from the
     * arguments or the saved state, so the copy set in newInstance only lasts until then.
     */
    private PaymentCashReturnUi returnUi;
    /**
     * Set in onAttach and cleared in onDetach; price formatting, receipt filling and the warning
     * dialog all read it, so those calls need the fragment to be attached.
     */
    private Context context;

    public static ReturnCashController newInstance(Transaction transaction, CashReceiptAmounts cashReceiptAmounts, Bundle args) {
        ReturnCashController fragment = new ReturnCashController();

        fragment.returnUi = new PaymentCashReturnUi(transaction, cashReceiptAmounts);
        Bundle bundle = new Bundle();
        bundle.putParcelable("uiModel", fragment.returnUi);
        // The caller's args are added after the model, so an args entry under "uiModel" would
        // replace it.
        bundle.putAll(args);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    public PaymentCashReturnUi getReturnUi() {
        return returnUi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the model from the arguments; a recreation reads the copy written by
        // onSaveInstanceState, keeping amounts already entered.
        if (savedInstanceState == null) {
            returnUi = (PaymentCashReturnUi) getArguments().getParcelable("uiModel");
        } else {
            returnUi = savedInstanceState.getParcelable("uiModel");
        }
        Transaction transaction = returnUi.getTransaction();

        // The child screen is swapped in only on a fresh start, so a recreated controller does not
        // replace the current screen again.
        if (savedInstanceState == null) {
            if (transaction.isReturnMoney()) {
                BaseFragment fragment = new NegativeTransactionOverviewFragment();
                fragment.setArguments(getArguments());
                getBaseActivity().replaceFragment(fragment);
            } else {
                BaseFragment fragment = new PaymentCashReturnAmountFragment();
                fragment.setArguments(getArguments());
                getBaseActivity().replaceFragment(fragment);
            }
        }
    }

    /**
     * Carries a ready-built warning dialog for the caller to show when the received cash does not
     * cover the transaction.
     */
    public static class NotEnoughException extends Exception {

        public final DialogFragment dialog;

        public NotEnoughException(DialogFragment dialog) {
            this.dialog = dialog;
        }
    }

    public BigDecimal[] getCurrencyDenominations(CurrencyEnum currencyEnum) {
        return CurrencyHelper.getInstance().getDenominations(currencyEnum);
    }

    /**
     * Text that does not parse counts as zero received; the parsed value replaces the running
     * total rather than adding to it.
     */
    public PaymentCashReturnUi receiveAmountFromText(String text) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        return applyReceivedAmount(amount);
    }

    /**
     * Adds to the running total, starting from zero if nothing was received yet; for example, 100
     * received plus a 50 tap gives 150.
     */
    public PaymentCashReturnUi receiveAmount(BigDecimal value) {
        BigDecimal newReceivedAmount = returnUi.alreadyReceived() ? returnUi.getReceivedAmount() : BigDecimal.ZERO;
        newReceivedAmount = newReceivedAmount.add(value);
        return applyReceivedAmount(newReceivedAmount);
    }

    private PaymentCashReturnUi applyReceivedAmount(BigDecimal newReceivedAmount) {
        Transaction transaction = returnUi.getTransaction();

        // Gives received minus amount: amount 120 with 200 received gives (120 - 200) * -1 = 80
        // change, and 100 received gives -20, which finishTransaction rejects.
        BigDecimal toReturnAmount = transaction.getAmount().subtract(newReceivedAmount).multiply(MINUS_ONE);
        returnUi.setToReturn(toReturnAmount);
        returnUi.setReceived(newReceivedAmount);
        return returnUi;
    }

    /**
     * A return-money transaction never throws here. With cash receipts off, the builder stays
     * null, and saveReceiptAndApprove reads the same setting, so it does not use the null builder.
     */
    public TransactionReceipt finishTransaction(TransactionsProvider transactionsProvider) throws NotEnoughException {
        ReceiptBuilder receiptBuilder = null;
        if (isCashReceiptEnabled()) {
            Transaction transaction = returnUi.getTransaction();
            if (transaction.isReturnMoney()) {
                receiptBuilder = createReturnReceiptBuilder();
            } else {
                receiptBuilder = buildChangeReceipt();
            }
        } else if (!returnUi.getTransaction().isReturnMoney()
                && (returnUi.getReceivedAmount() == null || returnUi.getToReturnAmount() == null
                        || !isNonNegative(returnUi.getToReturnAmount()))) {
            throw new NotEnoughException(createWarningDialog());
        }
        return saveReceiptAndApprove(receiptBuilder, transactionsProvider);
    }

    private ReceiptBuilder buildChangeReceipt() throws NotEnoughException {
        BigDecimal newReceivedAmount = returnUi.getReceivedAmount();
        BigDecimal toReturnAmount = returnUi.getToReturnAmount();

        // Zero change (the exact amount) passes; a missing amount or negative change raises the
        // warning instead.
        if (newReceivedAmount != null && toReturnAmount != null && isNonNegative(toReturnAmount)) {
            ReceiptBuilder builder = createReceiptBuilder();
            Transaction transaction = returnUi.getTransaction();
            // Both amounts are formatted with the transaction's numeric currency code.
            builder.setReturnAmount(FormatUtils.formatPriceWithCurrencyCode(toReturnAmount, transaction.getCurrencyCode().getNumericCode(), context));
            builder.setReceivedAmount(FormatUtils.formatPriceWithCurrencyCode(newReceivedAmount, transaction.getCurrencyCode().getNumericCode(), context));
            return builder;
        } else {
            DialogFragment notEnoughDialog = createWarningDialog();
            throw new NotEnoughException(notEnoughDialog);
        }
    }

    private ReceiptBuilder createReturnReceiptBuilder() {
        return createReceiptBuilder();
    }

    private ReceiptBuilder createReceiptBuilder() {
        ReceiptBuilder builder = new ReceiptBuilder();
        Transaction transaction = returnUi.getTransaction();
        CashReceiptAmounts cashReceiptAmounts = returnUi.getCashReceiptAmounts();
        // The receipt header comes from the first shop item returned by ShopItemProvider.
        ReceiptViewHelper.fillReceipt(context, builder, new ShopItemProvider(context).getFirst(), transaction, cashReceiptAmounts);
        return builder;
    }

    private DialogFragment createWarningDialog() {
        // A warning with a single OK button, set as the negative action with id 0.
        return new MessageDialogFragment$Builder()
            .setTitle(context.getString(R.string.warning))
            .setMessage(context.getString(R.string.received_amount_too_low))
            .setIcon(R.drawable.ic_action_warning)
            .setNegativeAction(0)
            .setNegativeText(R.string.ok)
            .build();
    }

    private boolean isNonNegative(BigDecimal toReturnAmount) {
        return toReturnAmount.compareTo(BigDecimal.ZERO) >= 0;
    }

    private boolean isCashReceiptEnabled() {
        // Read again on each call; finishTransaction and saveReceiptAndApprove both check it and
        // must see the same value.
        return SettingsHelper.getInstance().getCompanyCountry().generateCashReceipt();
    }

    private TransactionReceipt saveReceiptAndApprove(ReceiptBuilder receiptBuilder, TransactionsProvider transactionsProvider) {
        TransactionReceipt receipt = null;
        Transaction transaction = returnUi.getTransaction();
        if (isCashReceiptEnabled()) {
            receipt = createTransactionReceipt(receiptBuilder);
            // The receipt is added before the state change, so one update call stores both; the
            // method returns null when cash receipts are off.
            transaction.getTransactionReceipts().add(receipt);
        }
        transaction.setState(TransactionStatesEnum.APPROVED);
        transactionsProvider.update(transaction);
        return receipt;
    }

    private TransactionReceipt createTransactionReceipt(ReceiptBuilder builder) {
        TransactionReceipt receipt = new TransactionReceipt();
        receipt.setType(ReceiptTypeEnum.CASH_RECEIPT.getCode());
        receipt.setText(builder.toText(context));
        ReceiptLogoProvider logoProvider = new ReceiptLogoProvider(this.getActivity());
        // The logo is attached only when the receipt-logo setting is on; otherwise it stays null.
        receipt.setLogo(SettingsHelper.getInstance().isReceiptLogo() ? logoProvider.getCurrent() : null);
        return receipt;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the received and change amounts across recreation, for onCreate to read back.
        outState.putParcelable("uiModel", returnUi);
    }
}
