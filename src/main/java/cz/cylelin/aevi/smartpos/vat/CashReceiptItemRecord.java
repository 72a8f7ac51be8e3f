/*
 * Describes one receipt line: the article, its quantity, unit price, line total and, when VAT
 * applies, the rate and the VAT contained in that total. Values are computed once in the
 * constructor and exposed as public final fields, and the record travels as a Parcelable whose
 * constructor reads fields in the order writeToParcel writes them.
 */
package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class CashReceiptItemRecord implements Parcelable {

    public final ArticleItem article;
    public final BigDecimal quantity;
    public final BigDecimal unitPrice;
    public final BigDecimal vatRate;
    public final BigDecimal vatAmount;
    public final BigDecimal totalPrice;

    public static final Creator<CashReceiptItemRecord> CREATOR = new Creator<CashReceiptItemRecord>() {
        public CashReceiptItemRecord createFromParcel(final Parcel in) {
            return new CashReceiptItemRecord(in);
        }

        public CashReceiptItemRecord[] newArray(final int size) {
            return new CashReceiptItemRecord[size];
        }
    };


    public CashReceiptItemRecord(Parcel in) {
        this.article = in.readParcelable(ArticleItem.class.getClassLoader());
        this.quantity = (BigDecimal) in.readSerializable();
        this.unitPrice = (BigDecimal) in.readSerializable();
        this.vatRate = (BigDecimal) in.readSerializable();
        this.vatAmount = (BigDecimal) in.readSerializable();
        this.totalPrice = (BigDecimal) in.readSerializable();
    }

    /**
     * The line total is price times quantity. Without VAT both VAT fields are null; with VAT but
     * no rate on the article both are zero; otherwise the article's rate is used and the VAT is
     * extracted from the total.
     */
    public CashReceiptItemRecord(ArticleItem article, BigDecimal quantity, boolean withVat) {
        this.article = article;
        this.quantity = quantity;
        this.unitPrice = article.getPrice();
        totalPrice = article.getPrice().multiply(quantity);
        if (!withVat) {
            vatAmount = null;
            vatRate = null;
        } else if (article.getVatItem() == null || article.getVatItem().getValue() == null) {
            vatAmount = BigDecimal.ZERO;
            vatRate = BigDecimal.ZERO;
        } else {
            vatRate = article.getVatItem().getValue();
            vatAmount = extractVat(totalPrice, vatRate);
        }
    }

    /**
     * Treats totalPrice as gross and pulls out the VAT share as total / (100 + rate) × rate,
     * dividing to 10 significant digits; for 100 at rate 21, 100/121 gives 0.8264462810 and the
     * result is 17.3553719010, left unrounded to currency scale.
     */
    private BigDecimal extractVat(BigDecimal totalPrice, BigDecimal vatRate) {
        return totalPrice.divide(CashReceiptCalculator.HUNDRED.add(vatRate), new MathContext(10, RoundingMode.HALF_UP))
                .multiply(vatRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.article, flags);
        dest.writeSerializable(quantity);
        dest.writeSerializable(unitPrice);
        dest.writeSerializable(vatRate);
        dest.writeSerializable(vatAmount);
        dest.writeSerializable(totalPrice);
    }
}
