/*
 * Sorts VAT summary rows by ascending VAT rate, using compareTo on getVatRate(). Passing anything
 * other than a CashReceiptVatRecord throws ClassCastException.
 */
package cz.cylelin.aevi.smartpos.adapter;

import cz.cylelin.aevi.smartpos.vat.CashReceiptVatRecord;

import java.util.Comparator;

/**
 * Orders VAT records by their VAT rate.
 */
class CheckoutCartListAdapter$1 implements Comparator
{
    final CheckoutCartListAdapter adapter;

    CheckoutCartListAdapter$1( final CheckoutCartListAdapter adapter )
    {
        this.adapter = adapter;
    }

    public int compareRecords(final CashReceiptVatRecord lhs, final CashReceiptVatRecord rhs) {
        return lhs.getVatRate().compareTo(rhs.getVatRate());
    }

    @Override
    public int compare( final Object lhs, final Object rhs )
    {
        return compareRecords( (CashReceiptVatRecord)lhs, (CashReceiptVatRecord)rhs );
    }
}
