/*
 * Builds the amounts for a cash receipt: the discount, rounding for payment, one record per basket
 * item and, when VAT is requested, a breakdown per VAT rate. calculate drives the flow. It takes
 * the discount base from the basket items that are not excluded, subtracts the percentage
 * discount, rounds cash payments and stores the results. collectVatItems then writes the item
 * records and groups quantities by VAT value, and addVatRecords splits each rate's discounted
 * gross, plus a share of the rounding difference, into net and VAT. The remainder field passes the
 * unassigned rest of that difference on to the last rate.
 */
package cz.cylelin.aevi.smartpos.vat;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.helpers.CurrencyHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasketQuantity;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VATCashReceiptCalculator implements CashReceiptCalculator
{

	/**
	 * Groups basket quantities by VAT value. The keys are BigDecimal in a HashMap, so equal rates
	 * with different scales, such as 21 and 21.0, land in separate groups.
	 */
	class VatValuesItems implements Iterable< Entry< BigDecimal, Map< ArticleItem, BigDecimal > > >
	{
		// VAT value -> item -> quantity
		Map< BigDecimal, Map< ArticleItem, BigDecimal > > itemsByVatRate;

		VatValuesItems()
		{
			itemsByVatRate = new HashMap<>();
		}

		public void add( ArticleItem item, BigDecimal quantity )
		{
			final BigDecimal vatValue = item.getVatItem().getValue();
			Map< ArticleItem, BigDecimal > itemsForVatRate = itemsByVatRate.get( vatValue );

			if ( itemsForVatRate == null )
			{
				itemsForVatRate = new HashMap<>();
				itemsByVatRate.put( vatValue, itemsForVatRate );
			}
			// A repeated item replaces its earlier quantity rather than adding to it.
			itemsForVatRate.put( item, quantity );
		}

		boolean isEmpty()
		{
			return itemsByVatRate.isEmpty();
		}

		@Override
		public Iterator< Entry< BigDecimal, Map< ArticleItem, BigDecimal > > > iterator()
		{
			return itemsByVatRate.entrySet().iterator();
		}
	}

	/**
	 * Holds the part of the rounding difference not yet given out. addVatRecords resets it before
	 * each pass, and applyRoundingRemainder draws it down one rate at a time.
	 */
	private BigDecimal remainder = BigDecimal.ZERO;

	/**
	 * Returns null when withVat is false, but adds an item record for every basket entry in either
	 * case.
	 */
	private VatValuesItems collectVatItems( TransactionRequest request, CashReceiptAmounts amounts, boolean withVat )
	{
		VatValuesItems vatValuesItems = null;
		Iterable< Entry< ArticleItem, ItemBasketQuantity > > basketItems = request.getItemsInBasket();
		if ( withVat )
		{
			vatValuesItems = new VatValuesItems();
		}
		for ( Entry< ArticleItem, ItemBasketQuantity > entry : basketItems )
		{
			if ( vatValuesItems != null )
			{
				vatValuesItems.add( entry.getKey(), entry.getValue().getTotalQuantity() );
			}
			amounts.addItemRecord( new CashReceiptItemRecord( entry.getKey(), entry.getValue().getTotalQuantity(), withVat ) );
		}
		return vatValuesItems;
	}

	private BigDecimal multiplyByQuantity( BigDecimal value, BigDecimal quantity )
	{
		// A zero quantity yields plain ZERO instead of the product, whatever the scale of the
		// price.
		if ( quantity.compareTo( BigDecimal.ZERO ) == 0 )
		{
			return BigDecimal.ZERO;
		}
		else
		{
			return value.multiply( quantity );
		}
	}

	private BigDecimal applyRoundingRemainder( BigDecimal value, BigDecimal itemsSum, BigDecimal roundedAmount, BigDecimal roundingDifference, boolean lastVatRecord )
	{
		// A rate with nothing counted toward the discount gets no share of the rounding
		// difference.
		if ( itemsSum.compareTo( BigDecimal.ZERO ) != 0 )
		{
			BigDecimal vatRecordRemainder;
			if ( lastVatRecord )
			{
				// The last rate takes whatever is left, so it absorbs the two-place rounding of
				// the earlier shares.
				vatRecordRemainder = remainder;
				remainder = BigDecimal.ZERO;
			}
			else
			{
				// The share is proportional to this rate's discountable sum over the discount
				// base, which calculate stores as the rounded amount. Example: a difference of
				// 0.10, a sum of 100 and a base of 300 give 0.10 × 0.33333 = 0.033333, set to
				// 0.03, which leaves 0.07 in remainder.
				vatRecordRemainder = roundingDifference.multiply( itemsSum.divide( roundedAmount, new MathContext( 5 , RoundingMode.HALF_UP) ) ).setScale( 2, RoundingMode.HALF_UP );
				remainder = remainder.subtract( vatRecordRemainder );
			}
			value = value.add( vatRecordRemainder );
		}
		return value;
	}

	/**
	 * Used when there are no VAT groups: the transaction's single rate is applied to the final
	 * amount, which is already rounded.
	 */
	private void addSingleVatRecord( TransactionRequest transaction, CashReceiptAmounts cashReceiptAmounts )
	{
		BigDecimal vatRate = transaction.getVatValue();
		BigDecimal gross = cashReceiptAmounts.getFinalAmount();
		BigDecimal vat = extractVat( gross, vatRate );
		BigDecimal net = gross.subtract( vat );
		cashReceiptAmounts.addVatRecord( new CashReceiptVatRecord( vatRate, net, vat, gross ) );
	}

	private void addVatRecords( VatValuesItems vatValuesItems, CashReceiptData data, CashReceiptAmounts cashReceiptAmounts )
	{
		TransactionRequest transaction = data.request;
		if ( vatValuesItems.isEmpty() )
		{
			addSingleVatRecord( transaction, cashReceiptAmounts );
		}
		else
		{
			// Starts the pass with the full rounding difference; each rate except the last
			// subtracts its share.
			remainder = cashReceiptAmounts.getRoundingDifference();
			int idx = 1;
			// "Last" means last in HashMap iteration order, which the map does not fix, so the
			// rate that absorbs the rest can vary.
			for ( Entry< BigDecimal, Map< ArticleItem, BigDecimal > > entry : vatValuesItems )
			{
				BigDecimal vatRate = entry.getKey();
				BigDecimal gross = BigDecimal.ZERO;
				BigDecimal includedInDiscount = BigDecimal.ZERO;

				for ( Entry< ArticleItem, BigDecimal > calc : entry.getValue().entrySet() )
				{
					ArticleItem item = calc.getKey();
					BigDecimal basic = multiplyByQuantity( item.getPrice(), calc.getValue() );
					gross = gross.add( basic );
					if ( !isExcluded( data, item ) )
					{
						includedInDiscount = includedInDiscount.add( basic );
					}
				}
				// The discount applies only to the non-excluded part of this rate's gross, at the
				// transaction's percentage.
				BigDecimal discount = calculateDiscountAmount( includedInDiscount, transaction.getDiscount() );
				gross = gross.subtract( discount );
				gross = applyRoundingRemainder( gross, includedInDiscount, cashReceiptAmounts.getRoundedAmount(), cashReceiptAmounts.getRoundingDifference(), ( idx == vatValuesItems.itemsByVatRate.size() ) );
				BigDecimal vat = extractVat( gross, vatRate );
				BigDecimal net = gross.subtract( vat );
				cashReceiptAmounts.addVatRecord( new CashReceiptVatRecord( vatRate, net, vat, gross ) );
				idx++;
			}
		}
	}

	/**
	 * Items in data.articleItems are kept out of the discount base and out of each rate's
	 * discountable sum.
	 */
	private boolean isExcluded( CashReceiptData data, ArticleItem item )
	{
		Set< ArticleItem > articleItems = data.articleItems;
		return articleItems.contains( item );
	}

	/**
	 * Gets the amount from which we calculate the discount
	 * 
	 * @param data
	 *            the receipt data
	 * @return the amount from which the discount is calculated
	 */
	private BigDecimal getTaxableAmount( CashReceiptData data )
	{
		TransactionRequest request = data.request;
		BigDecimal amount = BigDecimal.ZERO;
		// Without a basket, the whole transaction amount is the base.
		if ( !request.hasItemBasket() )
		{
			amount = request.getTransactionAmount();
		}
		else
		{
			for ( Entry< ArticleItem, ItemBasketQuantity > entry : request.getItemsInBasket() )
			{
				ArticleItem item = entry.getKey();
				BigDecimal basic = multiplyByQuantity( item.getPrice(), entry.getValue().getTotalQuantity() );

				if ( !isExcluded( data, item ) )
				{
					amount = amount.add( basic );
				}
			}
		}
		return amount;
	}

	private BigDecimal extractVat( BigDecimal value, BigDecimal vatRate )
	{
		// VAT part of a gross value: value * rate / (HUNDRED + rate)
		MathContext mc = new MathContext( 4, RoundingMode.HALF_UP );
		// The ratio rate / (100 + rate) is rounded to 4 significant digits before multiplying, and
		// the product keeps its full scale. Example: rate 21 gives 21/121 ≈ 0.1736, so a gross of
		// 121.00 yields VAT 21.005600 and net 99.994400.
		return value.multiply( vatRate.divide( HUNDRED.add( vatRate ), mc ) );
	}

	/**
	 * Calculates the percentual discount amount.
	 * 
	 * @param value
	 *            the base value for which discount will be calculated
	 * @param discountPercent
	 *            the discount in percent
	 * @return the amount of discount to be subtracted
	 */
	private BigDecimal calculateDiscountAmount( BigDecimal value, BigDecimal discountPercent )
	{
		// A zero percent returns ZERO without multiplying.
		return discountPercent.compareTo( BigDecimal.ZERO ) == 0 ? BigDecimal.ZERO : percentOf( value, discountPercent );
	}

	/**
	 * Calculates percentual amount
	 * 
	 * @param what
	 *            actual value
	 * @param percent
	 *            percent to be taken from the value
	 * @return percent amount of value
	 */
	private BigDecimal percentOf( BigDecimal what, BigDecimal percent )
	{
		MathContext mc = new MathContext( MathContext.DECIMAL128.getPrecision(), RoundingMode.HALF_UP );
		// Example: 250.00 at 10% gives 25.000. The product keeps 34 significant digits, so
		// 123456.78 at 10% gives 12345.678.
		return what.multiply( percent.divide( HUNDRED, mc ), mc );
	}

	/**
	 * Based on payment method returns the value to which the payment should be rounded.
	 * 
	 * @param paymentMethod
	 *            payment method used for payment
	 * @return the expected rounded value
	 */
	public BigDecimal roundForPayment( BigDecimal value, PaymentMethodEnum paymentMethod, CurrencyEnum currency )
	{
		switch ( paymentMethod )
		{
		case CASH:
			// Only cash goes through the currency's rounder; other methods return the value
			// unchanged.
			value = CurrencyHelper.getInstance().getRounder( currency ).round( value );
			break;
		default:
			// no rounding required
		}
		return value;
	}

	/**
	 * The amounts must be set before collectVatItems and addVatRecords run, because addVatRecords
	 * reads the rounding difference, the discount base and the final amount back from
	 * cashReceiptAmounts.
	 */
	@Override
	public CashReceiptAmounts calculate( CashReceiptData data )
	{
		CashReceiptAmounts cashReceiptAmounts = new CashReceiptAmounts();
		TransactionRequest transaction = data.request;

		PaymentMethodEnum paymentMethod = data.paymentMethod;
		boolean withVat = data.withVat;
		BigDecimal discountBase = this.getTaxableAmount( data );
		BigDecimal discountSum = calculateDiscountAmount( discountBase, transaction.getDiscount() );
		BigDecimal discountedAmount = transaction.getTransactionAmount().subtract( discountSum );
		BigDecimal rounded = roundForPayment( discountedAmount, paymentMethod, transaction.currency );

		// Positive when the payment is rounded up, negative when rounded down, and zero for
		// non-cash methods.
		BigDecimal roundingDifference = rounded.subtract( discountedAmount );

		// setRoundedAmount receives the discount base, and addVatRecords divides by it to split
		// the rounding difference.
		cashReceiptAmounts.setDiscount( transaction.getDiscount() )
				.setTotalAmount( transaction.getTransactionAmount() )
				.setRoundedAmount( discountBase )
				.setDiscountedAmount( discountedAmount )
				.setRoundingDifference( roundingDifference )
				.setFinalAmount( rounded );

		BigDecimal vatAmountSum = BigDecimal.ZERO;

		VatValuesItems vatValuesItems = collectVatItems( transaction, cashReceiptAmounts, withVat );

		// When withVat is false, vatValuesItems is null and addVatRecords is skipped, so the VAT
		// sum stays zero.
		if ( withVat )
		{
			addVatRecords( vatValuesItems, data, cashReceiptAmounts );
			// add up VAT records to assess VAT sum
			for ( CashReceiptVatRecord vatItem : cashReceiptAmounts.getVatRecords() )
			{
				vatAmountSum = vatAmountSum.add( vatItem.getVatAmount() );
			}
		}
		cashReceiptAmounts.setVatAmount( vatAmountSum );
		return cashReceiptAmounts;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Nothing is parcelled. createFromParcel reads back and drops the single byte written here,
	 * and the new instance starts with remainder at ZERO.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeByte( ( byte ) ( 0 ) ); // unused
	}

	public static final Parcelable.Creator< VATCashReceiptCalculator > CREATOR = new Parcelable.Creator< VATCashReceiptCalculator >()
	{
		@Override
		public VATCashReceiptCalculator createFromParcel( Parcel in )
		{
			in.readByte();
			return new VATCashReceiptCalculator();
		}

		@Override
		public VATCashReceiptCalculator[] newArray( int size )
		{
			return new VATCashReceiptCalculator[ size ];
		}
	};

}
