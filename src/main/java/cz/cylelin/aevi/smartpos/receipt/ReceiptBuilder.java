/*
 * Collects the variable parts of a printed receipt in one Bundle through chained setters: header,
 * transaction data, article and VAT rows, amounts, customer receipt copies and footer. Next to
 * each text value, the setters store a visibility flag (View.VISIBLE or View.GONE) under the key
 * plus a suffix, and the has methods read those flags rather than the text. A separate
 * items-layout flag decides whether ReceiptToString prints the whole amounts block. That flag is
 * derived from the total price or switched on by added rows. Because all state lives in the
 * Bundle, parceling is a single writeBundle/readBundle pair.
 */
package cz.cylelin.aevi.smartpos.receipt;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for key variable parts of printed receipt
 */
public class ReceiptBuilder implements Parcelable {

    /**
     * Bundle keys; each is also the prefix of its visibility flag key, so keys must stay distinct
     * even after VISIBILITY_SUFFIX is appended.
     */
    private final static String TRANSACTION_NUMBER = "transactionNumber";
    private final static String REFUNDED_TRANSACTION_NUMBER = "refundedTransactionNumber";
    private final static String TRANSACTION_DATE = "transactionDate";
    private final static String TRANSACTION_OPERATION_TYPE = "transactionOperationType";
    private final static String TOTAL_PRICE = "totalPrice";
    private final static String VARIABLE_SYMBOL = "variable_symbol";
    private final static String PAYMENT_DESCRIPTION = "paymentDescription";
    private final static String RECEIPT_HEADER = "receiptHeader";
    private final static String RECEIPT_FOOTER = "receiptFooter";
    private final static String ITEMS = "items";
    private final static String VATS = "vats";
    private final static String VAT_TAX_PAYER = "vatTaxPayer";
    private final static String CUSTOMER_RECEIPTS = "customerReceipts";
    private final static String RECEIVED_AMOUNT_OPERATION = "receivedAmountOperation";
    private final static String RECEIVED_AMOUNT = "receivedAmount";
    private final static String RECEIVED_AMOUNT_METHOD = "receivedAmountMethod";
    private final static String RETURN_AMOUNT = "returnAmount";
    private final static String RECEIPT_ITEMS_LAYOUT = "receiptItemsLayout";
    private final static String ARTICLES_TOTAL_SEPARATOR = "articlesTotalSeparator";
    private final static String SUBTOTAL_AMOUNT = "subtotalAmount";
    private final static String ROUNDING_AMOUNT = "roundingAmount";
    private final static String DISCOUNT = "discount";
    private final static String SUBTOTAL_AFTER_DISCOUNT_AMOUNT = "subtotalAfterDiscountAmount";
    private final static String DISCOUNT_BASE = "discount_base";
    private final static String VISIBILITY_SUFFIX = "V";

    /**
     * The only store of receipt state, so reset and parceling touch nothing but this Bundle.
     */
    private final Bundle data;

    public ReceiptBuilder() {
        data = new Bundle();
    }

    /**
     * Stores the flag under name + 'V' and returns this so setters can chain through it.
     */
    private ReceiptBuilder setVisible(String name, boolean visible) {
        data.putInt(name + VISIBILITY_SUFFIX, visible ? View.VISIBLE : View.GONE);
        return this;
    }

    private ReceiptBuilder updateVisibility(String name) {
        // A value counts as shown only when StringUtils.isEmpty rejects it, so setting null or
        // empty text clears an earlier flag.
        return setVisible(name, !StringUtils.isEmpty(data.getCharSequence(name)));
    }

    private int getVisibility(String name) {
        // Keys never flagged read as View.GONE, so every has method is false until its setter has
        // run.
        return data.getInt(name + VISIBILITY_SUFFIX, View.GONE);
    }

    private CharSequence getText(String name) {
        return data.getCharSequence(name);
    }

    public ReceiptBuilder setReceiptHeader(CharSequence receiptHeader) {
        data.putCharSequence(RECEIPT_HEADER, receiptHeader);
        return updateVisibility(RECEIPT_HEADER);
    }

    boolean hasReceiptHeader() {
        return getVisibility(RECEIPT_HEADER) == View.VISIBLE;
    }

    public CharSequence getReceiptHeader() {
        return getText(RECEIPT_HEADER);
    }

    public ReceiptBuilder setTransactionNumber(CharSequence transactionNumber) {
        data.putCharSequence(TRANSACTION_NUMBER, transactionNumber);
        return updateVisibility(TRANSACTION_NUMBER);
    }

    public boolean hasTransactionNumber() {
        return getVisibility(TRANSACTION_NUMBER) == View.VISIBLE;
    }

    public CharSequence getTransactionNumber() {
        return getText(TRANSACTION_NUMBER);
    }

    public ReceiptBuilder setVariableSymbol(CharSequence variableSymbol) {
        data.putCharSequence(VARIABLE_SYMBOL, variableSymbol);
        return updateVisibility(VARIABLE_SYMBOL);
    }

    public boolean hasVariableSymbol() {
        return getVisibility(VARIABLE_SYMBOL) == View.VISIBLE;
    }

    public CharSequence getVariableSymbol() {
        return getText(VARIABLE_SYMBOL);
    }

    public ReceiptBuilder setRefundedTransactionNumber(CharSequence refundedTransactionNumber) {
        data.putCharSequence(REFUNDED_TRANSACTION_NUMBER, refundedTransactionNumber);
        return updateVisibility(REFUNDED_TRANSACTION_NUMBER);
    }

    public boolean hasRefundedTransactionNumber() {
        return getVisibility(REFUNDED_TRANSACTION_NUMBER) == View.VISIBLE;
    }

    public CharSequence getRefundedTransactionNumber() {
        return getText(REFUNDED_TRANSACTION_NUMBER);
    }

    public ReceiptBuilder setTransactionDate(CharSequence transactionDate) {
        data.putCharSequence(TRANSACTION_DATE, transactionDate);
        return updateVisibility(TRANSACTION_DATE);
    }

    public boolean hasTransactionDate() {
        return getVisibility(TRANSACTION_DATE) == View.VISIBLE;
    }

    public CharSequence getTransactionDate() {
        return getText(TRANSACTION_DATE);
    }

    /**
     * The items-layout flag follows the total. A non-empty total shows the amounts block; an empty
     * one hides it even if rows were added before. The operation type gets no flag of its own.
     */
    public ReceiptBuilder setOperationAndTotal(CharSequence transactionOperationType, CharSequence totalPrice) {
        data.putCharSequence(TRANSACTION_OPERATION_TYPE, transactionOperationType);
        data.putCharSequence(TOTAL_PRICE, totalPrice);

        updateVisibility(TOTAL_PRICE);
        return setVisible(RECEIPT_ITEMS_LAYOUT, getVisibility(TOTAL_PRICE) == View.VISIBLE);
    }

    public CharSequence getTransactionOperationType() {
        return getText(TRANSACTION_OPERATION_TYPE);
    }

    public CharSequence getTotalPrice() {
        return data.getCharSequence(TOTAL_PRICE);
    }

    public ReceiptBuilder setPaymentDescription(CharSequence paymentDescription) {
        data.putCharSequence(PAYMENT_DESCRIPTION, paymentDescription);
        return updateVisibility(PAYMENT_DESCRIPTION);
    }

    boolean hasPaymentDescription() {
        return getVisibility(PAYMENT_DESCRIPTION) == View.VISIBLE;
    }

    public CharSequence getPaymentDescription() {
        return getText(PAYMENT_DESCRIPTION);
    }

    public ReceiptBuilder addItem(String name, CharSequence quantity, CharSequence unitPrice, CharSequence vatRate,
                                  CharSequence total) {
        ReceiptArticleRow row = new ReceiptArticleRow(name, quantity, unitPrice, vatRate, total);
        // The list is read, appended to and stored back under the same key. Storing it back is
        // what records a newly created list the first time.
        ArrayList<ReceiptArticleRow> itemRows = data.getParcelableArrayList(ITEMS);
        if (itemRows == null) {
            itemRows = new ArrayList<>();
        }
        itemRows.add(row);
        data.putParcelableArrayList(ITEMS, itemRows);
        // Any item shows the item table, sets the separator flag and shows the amounts block,
        // whatever the total price is.
        setVisible(ITEMS, true);
        setVisible(ARTICLES_TOTAL_SEPARATOR, true);
        return setVisible(RECEIPT_ITEMS_LAYOUT, true);
    }

    public boolean hasItems() {
        return getVisibility(ITEMS) == View.VISIBLE;
    }

    public List<ReceiptArticleRow> getItems() {
        // Null when no item was added; callers check hasItems first.
        return data.getParcelableArrayList(ITEMS);
    }

    public ReceiptBuilder addVat(CharSequence rate, CharSequence withoutVat, CharSequence vat, CharSequence withVat) {
        ReceiptVatRow vatRow = new ReceiptVatRow(rate, withoutVat, vat, withVat);
        ArrayList<ReceiptVatRow> vatRows = data.getParcelableArrayList(VATS);
        if (vatRows == null) {
            vatRows = new ArrayList<>();
        }
        vatRows.add(vatRow);
        data.putParcelableArrayList(VATS, vatRows);
        // Shows the VAT table and the amounts block; unlike addItem, it leaves the separator flag
        // unchanged.
        setVisible(VATS, true);
        return setVisible(RECEIPT_ITEMS_LAYOUT, true);
    }

    public boolean hasVats() {
        return getVisibility(VATS) == View.VISIBLE;
    }

    public List<ReceiptVatRow> getVats() {
        return data.getParcelableArrayList(VATS);
    }

    public ReceiptBuilder setVatTaxPayer(boolean vatTaxPayer) {
        data.putBoolean(VAT_TAX_PAYER, vatTaxPayer);
        return this;
    }

    public boolean isVatTaxPayer() {
        // False when never set. It decides whether the item header and the article rows carry a
        // VAT column.
        return data.getBoolean(VAT_TAX_PAYER);
    }

    public ReceiptBuilder setReceiptFooter(CharSequence receiptFooter) {
        data.putCharSequence(RECEIPT_FOOTER, receiptFooter);
        return updateVisibility(RECEIPT_FOOTER);
    }

    public boolean hasReceiptFooter() {
        return getVisibility(RECEIPT_FOOTER) == View.VISIBLE;
    }

    public CharSequence getReceiptFooter() {
        return data.getCharSequence(RECEIPT_FOOTER);
    }

    /**
     * Copies keep their call order and have no visibility flag; ReceiptToString prints every one
     * of them.
     */
    public void addCustomerReceipt(String customerReceipt) {
        ArrayList<String> customerReceipts = data.getStringArrayList(CUSTOMER_RECEIPTS);
        if (customerReceipts == null) {
            customerReceipts = new ArrayList<>();
        }
        customerReceipts.add(customerReceipt);
        data.putStringArrayList(CUSTOMER_RECEIPTS, customerReceipts);
    }

    public ArrayList<String> getCustomerReceipts() {
        // Never null. An absent list yields a new empty list that is not stored, so adding to it
        // does not change the builder.
        ArrayList<String> customerReceipts = data.getStringArrayList(CUSTOMER_RECEIPTS);
        if (customerReceipts == null) {
            customerReceipts = new ArrayList<>();
        }
        return customerReceipts;
    }

    /**
     * Stored without visibility flags. They are printed in the amounts block whenever that block
     * is shown.
     */
    public ReceiptBuilder setReceivedAmountDetails(CharSequence operation, CharSequence method) {
        data.putCharSequence(RECEIVED_AMOUNT_OPERATION, operation);
        data.putCharSequence(RECEIVED_AMOUNT_METHOD, method);
        return this;
    }

    public CharSequence getReceivedAmountOperation() {
        return getText(RECEIVED_AMOUNT_OPERATION);
    }

    public ReceiptBuilder setReceivedAmount(CharSequence receivedAmount) {
        data.putCharSequence(RECEIVED_AMOUNT, receivedAmount);
        return updateVisibility(RECEIVED_AMOUNT);
    }

    public CharSequence getReceivedAmount() {
        return getText(RECEIVED_AMOUNT);
    }

    public CharSequence getReceivedAmountMethod() {
        return getText(RECEIVED_AMOUNT_METHOD);
    }

    public boolean hasReturnAmount() {
        return getVisibility(RETURN_AMOUNT) == View.VISIBLE;
    }

    public ReceiptBuilder setReturnAmount(CharSequence receivedAmount) {
        data.putCharSequence(RETURN_AMOUNT, receivedAmount);
        // After the return amount is flagged, the items-layout flag is recomputed from the total
        // price's flag, which overrides what addItem or addVat set. setSubtotalAmount and
        // setRoundingAmount do the same.
        updateVisibility(RETURN_AMOUNT);
        return setVisible(RECEIPT_ITEMS_LAYOUT, getVisibility(TOTAL_PRICE) == View.VISIBLE);
    }

    public CharSequence getReturnAmount() {
        return getText(RETURN_AMOUNT);
    }

    public ReceiptBuilder setSubtotalAmount(CharSequence subtotalAmount) {
        data.putCharSequence(SUBTOTAL_AMOUNT, subtotalAmount);
        updateVisibility(SUBTOTAL_AMOUNT);
        return setVisible(RECEIPT_ITEMS_LAYOUT, getVisibility(TOTAL_PRICE) == View.VISIBLE);
    }

    public CharSequence getSubtotalAmount() {
        return getText(SUBTOTAL_AMOUNT);
    }

    public ReceiptBuilder setRoundingAmount(CharSequence roundingAmount) {
        data.putCharSequence(ROUNDING_AMOUNT, roundingAmount);
        updateVisibility(ROUNDING_AMOUNT);
        return setVisible(RECEIPT_ITEMS_LAYOUT, getVisibility(TOTAL_PRICE) == View.VISIBLE);
    }

    public boolean hasRoundingAmount() {
        return getVisibility(ROUNDING_AMOUNT) == View.VISIBLE;
    }

    public CharSequence getRoundingAmount() {
        return getText(ROUNDING_AMOUNT);
    }

    public ReceiptBuilder setDiscount(CharSequence discount) {
        data.putCharSequence(DISCOUNT, discount);
        return updateVisibility(DISCOUNT);
    }

    public boolean hasDiscount() {
        return getVisibility(DISCOUNT) == View.VISIBLE;
    }

    public CharSequence getDiscount() {
        return getText(DISCOUNT);
    }

    public ReceiptBuilder setDiscountBase(CharSequence discountBase) {
        data.putCharSequence(DISCOUNT_BASE, discountBase);
        return updateVisibility(DISCOUNT_BASE);
    }

    public boolean hasDiscountBase() {
        return getVisibility(DISCOUNT_BASE) == View.VISIBLE;
    }

    public CharSequence getDiscountBase() {
        return getText(DISCOUNT_BASE);
    }

    public ReceiptBuilder setSubtotalAfterDiscountAmount(CharSequence subtotalAmount) {
        data.putCharSequence(SUBTOTAL_AFTER_DISCOUNT_AMOUNT, subtotalAmount);
        return updateVisibility(SUBTOTAL_AFTER_DISCOUNT_AMOUNT);
    }

    public CharSequence getSubtotalAfterDiscountAmount() {
        return getText(SUBTOTAL_AFTER_DISCOUNT_AMOUNT);
    }

    public boolean hasReceiptItemsLayout() {
        return getVisibility(RECEIPT_ITEMS_LAYOUT) == View.VISIBLE;
    }

    /**
     * Creates a new ReceiptToString on each call, since that class appends into its own buffer.
     */
    public String toText(Context context) {
        return new ReceiptToString(context, this).toString();
    }

    /**
     * The flag names what is removed: true clears everything, false keeps the customer receipt
     * list. A missing list is put back as a null mapping, which getCustomerReceipts still reads as
     * empty.
     */
    public ReceiptBuilder reset(boolean includeCustomerReceipts) {
        ArrayList<String> customerReceipts = data.getStringArrayList(CUSTOMER_RECEIPTS);
        data.clear();
        if (!includeCustomerReceipts) {
            data.putStringArrayList(CUSTOMER_RECEIPTS, customerReceipts);
        }
        return this;
    }

    //region Parcelable
    ReceiptBuilder(Parcel in) {
        this();
        // The builder's class loader is passed so the ReceiptArticleRow and ReceiptVatRow lists
        // inside the Bundle can be recreated.
        data.putAll(in.readBundle(ReceiptBuilder.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole Bundle, flags included, goes into the parcel, so the recreated builder answers
        // every has method the same way.
        dest.writeBundle(data);
    }

    public static final Creator<ReceiptBuilder> CREATOR = new Creator<ReceiptBuilder>() {
        public ReceiptBuilder createFromParcel(final Parcel source) {
            return new ReceiptBuilder(source);
        }

        public ReceiptBuilder[] newArray(final int size) {
            return new ReceiptBuilder[size];
        }
    };
    //endregion

}
