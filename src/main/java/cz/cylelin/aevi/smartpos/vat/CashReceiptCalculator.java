package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Calculators are Parcelable so a chosen strategy can travel between Android components together
 * with the receipt.
 */
public interface CashReceiptCalculator extends Parcelable {

    /**
     * Percent base shared by the discount and VAT formulas.
     */
    BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Plain input holder filled through chained setters; calculators read the package-private
     * fields directly.
     */
    class CashReceiptData {
        TransactionRequest request;
        PaymentMethodEnum paymentMethod;
        Set<ArticleItem> articleItems;
        /**
         * NoVatCashReceiptCalculator rejects data with this flag set.
         */
        boolean withVat;

        public CashReceiptData setRequest(TransactionRequest request) {
            this.request = request;
            return this;
        }

        public CashReceiptData setPaymentMethod(PaymentMethodEnum paymentMethod) {
            this.paymentMethod = paymentMethod;
            return this;
        }

        public CashReceiptData setArticleItems(Set<ArticleItem> articleItems) {
            this.articleItems = articleItems;
            return this;
        }

        public CashReceiptData setWithVat(boolean withVat) {
            this.withVat = withVat;
            return this;
        }
    }

    /**
     * Calculate all figures which are needed to display in the print receipt. It includes all VAT and rounding
     * calculations.
     *
     * @param data containing data necessary for calculations
     * @return instance with all values set
     */
    CashReceiptAmounts calculate(final CashReceiptData data);

}
