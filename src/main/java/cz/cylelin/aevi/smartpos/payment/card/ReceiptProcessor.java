/*
 * Holds the merchant and customer receipts of one card transaction. Each new receipt is added to
 * the transaction's receipt list and persisted through the TransactionsProvider. The holder
 * survives process state through Parcelable. storeReceipt turns a device receipt into a stored one
 * and files it by type code. createCashReceipt renders a cash receipt from the receipt builder.
 * verifyMerchantReceipt passes the first stored receipt to ReceiptHelper. clear drops both
 * references without touching what was already persisted.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.provider.ReceiptLogoProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.receipt.ReceiptBuilder;
import cz.cylelin.aevi.smartpos.receipt.ReceiptViewHelper;
import cz.cylelin.aevi.smartpos.util.ReceiptHelper;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.bus.event.device.Receipt;
import cz.cylelin.smartpos.util.LogUtils;

class ReceiptProcessor implements Parcelable {
    private static final String TAG = LogUtils.getTag(ReceiptProcessor.class);

    /**
     * Both fields stay null until a receipt of that kind is stored, built or read back from a
     * parcel.
     */
    TransactionReceipt merchantReceipt;
    TransactionReceipt customerReceipt;

    /**
     * Copies only the text and type code; the logo and transaction link of the new receipt stay
     * unset.
     */
    private TransactionReceipt toTransactionReceipt(Receipt receipt) {
        TransactionReceipt transactionReceipt = new TransactionReceipt();
        transactionReceipt.setText(receipt.text);
        transactionReceipt.setType(receipt.type);
        return transactionReceipt;
    }

    /**
     * Appends to the transaction's own list before the provider update, so the update persists the
     * new receipt. The list must be non-null or add throws NullPointerException.
     */
    private void addReceipt(TransactionReceipt receipt, Transaction transaction, TransactionsProvider provider) {
        transaction.getTransactionReceipts().add(receipt);

        provider.update(transaction);
    }

    public TransactionReceipt getMerchantReceipt() {
        return merchantReceipt;
    }

    /**
     * The builder is filled before toText so the text reflects this transaction and its amounts.
     * The logo is attached only when the receipt-logo setting is on, otherwise set to null. The
     * result replaces any earlier customer receipt and leaves the merchant receipt untouched.
     */
    void createCashReceipt(Context context, ReceiptBuilder receiptBuilder, ShopItem shopItem, Transaction transaction,
                           CashReceiptAmounts amounts, TransactionsProvider provider) {
        ReceiptViewHelper.fillReceipt(context, receiptBuilder, shopItem,
            transaction, amounts);
        TransactionReceipt receipt = new TransactionReceipt();
        receipt.setType(ReceiptTypeEnum.CASH_RECEIPT.getCode());
        receipt.setText(receiptBuilder.toText(context));
        boolean printLogo = SettingsHelper.getInstance().isReceiptLogo();
        receipt.setLogo(printLogo ? new ReceiptLogoProvider(context).getCurrent() : null);

        receipt.setTransaction(transaction);

        addReceipt(receipt, transaction, provider);
        customerReceipt = receipt;
    }

    /**
     * A null or empty receipt list returns without any call. MerchantNotFoundException can only
     * come from ReceiptHelper.saveMerchantName on the first element.
     */
    public void verifyMerchantReceipt(Transaction transaction) throws ReceiptHelper.MerchantNotFoundException {
        // only the first stored receipt is checked
        if (transaction.getTransactionReceipts() != null) {
            for (TransactionReceipt receipt : transaction.getTransactionReceipts()) {
                ReceiptHelper.saveMerchantName(receipt);
                break;
            }
        }
    }


    /**
     * Every receipt is persisted before it is classified. Codes mapping to MERCHANT or MERCHANT_2
     * become the merchant receipt. Any other fromCode result becomes the customer receipt, and its
     * text is also set as the builder's header.
     */
    public void storeReceipt(Receipt receipt, Transaction transaction, TransactionsProvider provider, ReceiptBuilder rb) {
        TransactionReceipt tReceipt = toTransactionReceipt(receipt);
        addReceipt(tReceipt, transaction, provider);

        if (ReceiptTypeEnum.fromCode(receipt.type) == ReceiptTypeEnum.MERCHANT
            || ReceiptTypeEnum.fromCode(receipt.type) ==  ReceiptTypeEnum.MERCHANT_2) {
            merchantReceipt = tReceipt;
        } else {
            customerReceipt = tReceipt;
            rb.setReceiptHeader(customerReceipt.getText());
        }
    }

    public TransactionReceipt getCustomerReceipt() {
        return customerReceipt;
    }

    /**
     * Only the in-memory references are reset; receipts already added to a transaction stay stored
     * there.
     */
    public void clear() {
        this.customerReceipt = null;
        this.merchantReceipt = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes merchant then customer; readFromParcel must read in this same order or the two
        // receipts swap. Null fields are written as null and read back as null.
        dest.writeParcelable(merchantReceipt, flags);
        dest.writeParcelable(customerReceipt, flags);
    }

    public static final Parcelable.Creator<ReceiptProcessor> CREATOR
        = new Parcelable.Creator<ReceiptProcessor>() {
        public ReceiptProcessor createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public ReceiptProcessor[] newArray(int size) {
            return createArray(size);
        }

        public ReceiptProcessor readFromParcel(Parcel parcel) {
            final ReceiptProcessor receiptProcessor = new ReceiptProcessor();
            // TransactionReceipt's class loader is passed so the nested parcelable type can be
            // resolved when reading.
            receiptProcessor.merchantReceipt = parcel.readParcelable(TransactionReceipt.class.getClassLoader());
            receiptProcessor.customerReceipt = parcel.readParcelable(TransactionReceipt.class.getClassLoader());
            return receiptProcessor;
        }

        public ReceiptProcessor[] createArray(int size) {
            return new ReceiptProcessor[size];
        }
    };
}
