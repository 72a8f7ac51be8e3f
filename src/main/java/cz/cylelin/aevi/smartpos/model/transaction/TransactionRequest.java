/*
 * Holds what is to be charged before any transaction exists: either a typed amount or a basket of
 * articles, plus discount percent, VAT rate, currency, payment method and type, and two free text
 * fields. The object travels between screens as a Parcelable, so the private Parcel constructor
 * and writeToParcel must read and write the same fields in the same order. getTransactionAmount
 * uses hasItemBasket to choose between the basket total and the stored amount, so the stored
 * amount counts only while the basket is empty.
 */
package cz.cylelin.aevi.smartpos.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.util.Map;

/**
 * What the user asks to be paid before a transaction exists: an amount, or a basket of articles,
 * with discount and VAT rate, passed between the checkout, overview and payment screens.
 */
public class TransactionRequest implements Parcelable {

    public CurrencyEnum currency;
    public PaymentMethodEnum paymentMethod;
    public TransactionTypeEnum transactionType;
    public String transactionItemDetail;
    public String transactionDescriptions;

    /**
     * Starts at zero, so getTransactionAmount returns a number, not null, for a new request that
     * has an empty basket and no amount set.
     */
    private BigDecimal transactionAmount = BigDecimal.ZERO;

    /**
     * Discount in percent.
     */
    private BigDecimal discount = BigDecimal.ZERO;

    /**
     * VAT rate in percent, used when there is no basket.
     */
    private BigDecimal vatValue = BigDecimal.ZERO;

    /**
     * Final and created in each constructor, so it is never replaced; callers change its contents
     * through getItemBasket, and the request sees those changes.
     */
    private final ItemBasket itemBasket;

    public TransactionRequest() {
        itemBasket = new ItemBasket();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping two reads would
     * give one field's value to another or make a cast fail.
     */
    private TransactionRequest(Parcel in) {
        currency = (CurrencyEnum) in.readSerializable();
        paymentMethod = (PaymentMethodEnum) in.readSerializable();
        transactionType = (TransactionTypeEnum) in.readSerializable();
        transactionItemDetail = in.readString();
        transactionDescriptions = in.readString();
        transactionAmount = (BigDecimal) in.readSerializable();
        discount = (BigDecimal) in.readSerializable();
        vatValue = (BigDecimal) in.readSerializable();
        itemBasket = in.readParcelable(ItemBasket.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(currency);
        dest.writeSerializable(paymentMethod);
        dest.writeSerializable(transactionType);
        dest.writeString(transactionItemDetail);
        dest.writeString(transactionDescriptions);
        dest.writeSerializable(transactionAmount);
        dest.writeSerializable(discount);
        dest.writeSerializable(vatValue);
        dest.writeParcelable(itemBasket, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionRequest> CREATOR = new Creator<TransactionRequest>() {
        @Override
        public TransactionRequest createFromParcel(Parcel source) {
            return new TransactionRequest(source);
        }

        @Override
        public TransactionRequest[] newArray(int size) {
            return new TransactionRequest[size];
        }
    };

    /**
     * The total of the basket when it holds articles, else the amount that was set.
     */
    public BigDecimal getTransactionAmount() {
        // Example: with one article in the basket, a value passed to setTransactionAmount is
        // ignored and the basket total is returned. Once the basket is empty again, the stored
        // amount is returned.
        return hasItemBasket() ? itemBasket.getTotalPrice() : transactionAmount;
    }

    public void setTransactionAmount(BigDecimal transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getVatValue() {
        return vatValue;
    }

    public void setVatValue(BigDecimal vatValue) {
        this.vatValue = vatValue;
    }

    public ItemBasket getItemBasket() {
        return itemBasket;
    }

    /**
     * True when the basket holds at least one article.
     */
    public boolean hasItemBasket() {
        return !itemBasket.getItems().isEmpty();
    }

    public Iterable<Map.Entry<ArticleItem, ItemBasketQuantity>> getItemsInBasket() {
        return itemBasket.getItems().entrySet();
    }
}
