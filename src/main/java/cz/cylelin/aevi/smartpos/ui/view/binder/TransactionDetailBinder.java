/*
 * Static helpers that map a Transaction's fields to what list rows and the detail screen show:
 * View visibility constants, formatted texts, and drawable and colour resource ids. Empty text
 * hides its view, and labelled values fall back to the app's unknown-value string. A section's
 * visibility is derived from its children, so it has to be worked out after the children's
 * visibilities are set. Helpers that take no Context read strings and resources through
 * SmartPosApp's application context.
 */
package cz.cylelin.aevi.smartpos.ui.view.binder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.FilterHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.util.Date;

/**
 * Texts, images and visibilities that the transaction list rows and the transaction detail show for
 * a transaction.
 */
public class TransactionDetailBinder {

    private static int visibleIfNotEmpty(CharSequence text) {
        // GONE rather than INVISIBLE, so an empty value takes no room in the layout.
        return StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
    }

    private static String unknownIfEmpty(CharSequence text) {
        // An empty value becomes the localised unknown-value text, so a label is never shown with
        // nothing after it.
        return StringUtils.isEmpty(text) ? SmartPosApp.getAppContext().getString(R.string.unknown_value_text) : text.toString();
    }

    /**
     * Merchant id and acquirer code belong to MCM payments only.
     */
    public static int getMerchantVisibility(PaymentMethodEnum paymentMethod) {
        return paymentMethod == PaymentMethodEnum.MCM ? View.VISIBLE : View.GONE;
    }

    /**
     * Card and MCM payments go through a terminal; cash does not.
     */
    public static int getTerminalVisibility(PaymentMethodEnum paymentMethod) {
        return paymentMethod == PaymentMethodEnum.CARD || paymentMethod == PaymentMethodEnum.MCM ? View.VISIBLE : View.GONE;
    }

    public static int getDescriptionsVisibility(String descriptions) {
        return visibleIfNotEmpty(descriptions);
    }

    public static int getItemsVisibility(String itemsDetail) {
        return visibleIfNotEmpty(itemsDetail);
    }

    public static int getVariableSymbolVisibility(String variableSymbol) {
        return visibleIfNotEmpty(variableSymbol);
    }

    public static int getAuthCodeVisibility(String authCode) {
        return visibleIfNotEmpty(authCode);
    }

    public static int getReceiptsVisibility(Transaction transaction) {
        // One receipt is enough to show the receipts part; the list is used directly, so it must
        // not be null.
        return transaction.getTransactionReceipts().isEmpty() ? View.GONE : View.VISIBLE;
    }

    /**
     * A section is shown while at least one of the section's views is visible.
     */
    public static int getSectionVisibility(LinearLayout section) {
        // Only VISIBLE counts: children that are INVISIBLE or GONE do not keep the section shown,
        // and a section with no children is GONE.
        for (int i = 0; i < section.getChildCount(); i++) {
            if (section.getChildAt(i).getVisibility() == View.VISIBLE) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    public static CharSequence formatDate(Context context, Date date) {
        // The context is not used; the text comes from FormatUtils alone.
        return FormatUtils.formatDateTime(date);
    }

    public static CharSequence formatMerchantId(String merchantId) {
        // For example, an empty merchant id is put into the label as the unknown-value text.
        return SmartPosApp.getAppContext().getString(R.string.label_merchant_id, unknownIfEmpty(merchantId));
    }

    public static CharSequence formatAcquirerCode(String acquirerCode) {
        return SmartPosApp.getAppContext().getString(R.string.label_acquirer_code, unknownIfEmpty(acquirerCode));
    }

    public static CharSequence formatTerminalId(PaymentMethodEnum paymentMethod, String terminalId) {
        // The payment method is not used; only the terminal id reaches the label.
        return SmartPosApp.getAppContext().getString(R.string.label_terminal_id, unknownIfEmpty(terminalId));
    }

    public static CharSequence getTransactionTypeText(Context context, TransactionTypeEnum type) {
        // A null type gives the unknown-value text without calling FilterHelper.
        return type == null ? context.getString(R.string.unknown_value_text) : FilterHelper.typeLabel(type, context.getResources());
    }

    public static CharSequence getStateText(Context context, TransactionStatesEnum state) {
        return state == null ? context.getString(R.string.unknown_value_text) : FilterHelper.stateLabel(state, context.getResources());
    }

    /**
     * The type name for file names of exported receipts, empty for a transaction without a type.
     */
    public static CharSequence getTypeName(Transaction transaction) {
        // An empty string rather than null, so the result can be joined into a file name as it is.
        return transaction.getTransactionType() == null ? ""
                : FilterHelper.typeLabel(transaction.getTransactionType(), SmartPosApp.getAppContext().getResources());
    }

    /**
     * The amount with the currency symbol; empty for transactions without an amount (close batch,
     * connection test and the like).
     */
    public static CharSequence getAmountText(Context context, Transaction transaction) {
        if (transaction.getAmount() == null) {
            return "";
        }
        // A missing currency gives an empty symbol, so the amount is formatted without one.
        String currency = transaction.getCurrencyCode() == null ? "" : transaction.getCurrencyCode().getSymbol();
        return FormatUtils.formatPriceWithCurrencySymbol(transaction.getAmount(), currency, context);
    }

    public static CharSequence formatAmount(Context context, Transaction transaction) {
        // Unlike getAmountText, a missing amount shows as the unknown-value text.
        return unknownIfEmpty(getAmountText(context, transaction));
    }

    /**
     * The payment's reference: the terminal's id of a card payment, the MCM payment id, or the
     * document number of a cash sale.
     */
    public static CharSequence getReferenceText(Transaction transaction) {
        // The payment method decides where the reference comes from. A method other than CARD or
        // MCM without a document header, including a null method, gives an empty reference.
        if (transaction.getPaymentMethod() == PaymentMethodEnum.CARD) {
            return StringUtils.toStringSafe(transaction.getPaymentIdCard(), false);
        } else if (transaction.getPaymentMethod() == PaymentMethodEnum.MCM) {
            return StringUtils.toStringOrNull(transaction.getPaymentId(), false);
        } else if (transaction.getDocumentHeader() != null) {
            return StringUtils.toStringOrNull(transaction.getDocumentHeader().getDocumentNumber(), false);
        }
        return "";
    }

    public static CharSequence formatTransactionId(Transaction transaction) {
        // An empty reference shows as the unknown-value text.
        return unknownIfEmpty(getReferenceText(transaction));
    }

    public static int getPaymentMethodImage(PaymentMethodEnum paymentMethod) {
        if (paymentMethod == null) {
            // 0 is never a valid resource id, so callers can test for "no image".
            return 0;
        }
        switch (paymentMethod) {
            case CARD:
                return R.drawable.ic_payment_card;
            case MCM:
                return R.drawable.ic_payment_mcm;
            default:
                // Every method other than CARD and MCM, cash included, gets the cash icon.
                return R.drawable.ic_payment_cash;
        }
    }

    public static boolean hasStateImage(TransactionStatesEnum state, PaymentMethodEnum paymentMethod) {
        // Every non-null state maps to an image, so this is false only for a null state; the
        // payment method does not affect it.
        return getStateImage(state, paymentMethod) != 0;
    }

    /**
     * 0 (no image) for a transaction without a state.
     */
    public static int getStateImage(TransactionStatesEnum state, PaymentMethodEnum paymentMethod) {
        if (state == null) {
            return 0;
        }
        switch (state) {
            case APPROVED:
                return R.drawable.ic_state_approved;
            case DECLINED:
            case EXPIRED:
            case REVERSAL:
                return R.drawable.ic_state_declined;
            case CREATED:
            case ASSIGNED:
            case INPROCESS:
                return R.drawable.ic_state_in_process;
            // States not listed get the unknown icon rather than 0.
            default:
                return R.drawable.ic_state_unknown;
        }
    }

    /**
     * 0 (no image) for the terminal service operations.
     */
    public static int getTransactionTypeImage(TransactionTypeEnum type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case PURCHASE:
                return R.drawable.ic_type_purchase;
            case REFUND:
            case REVERSE:
                return R.drawable.ic_type_refund;
            default:
                // PURCHASE, REFUND and REVERSE are the only types with an image.
                return 0;
        }
    }

    public static int getTransactionTypeBackground(TransactionTypeEnum type) {
        if (type == TransactionTypeEnum.PURCHASE) {
            return R.color.transaction_background_purchase;
        } else if (type == TransactionTypeEnum.REFUND || type == TransactionTypeEnum.REVERSE) {
            return R.color.transaction_background_refund;
        }
        // A null type falls through here as well, so a transaction without a type gets the service
        // colour.
        return R.color.transaction_background_service;
    }

    public static int getTransactionBackground(Transaction transaction) {
        // The transaction must not be null; its type may be.
        return getTransactionTypeBackground(transaction.getTransactionType());
    }
}
