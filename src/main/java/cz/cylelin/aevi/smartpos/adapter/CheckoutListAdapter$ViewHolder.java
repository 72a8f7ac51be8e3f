package cz.cylelin.aevi.smartpos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.ui.view.CheckoutItem$IViewHolder;
import cz.cylelin.aevi.smartpos.util.FormatUtils;

import java.math.BigDecimal;

class CheckoutListAdapter$ViewHolder extends InventoryListAdapter$ViewHolder implements CheckoutItem$IViewHolder
{
    TextView priceTotalView;

    TextView countView;

    private ArticleItem article;
    private MeasurementUnitItem measurementUnit = DEFAULT_UNIT;
    /**
     * Cached shown values, so the text is set only when it changes.
     */
    BigDecimal lastPrice = NO_PRICE;
    private CharSequence lastLabel = "";
    private BigDecimal lastQuantity = BigDecimal.ZERO;

    public CheckoutListAdapter$ViewHolder( final View view, final ArticleItem articleItem, final ItemBasket basket, final boolean showDetails )
    {
        super( view, articleItem, false, showDetails );
        // Views must be injected before bind, which writes to priceTotalView and countView.
        Views.inject( this, view );
        this.article = articleItem;
        bind( articleItem, basket, null, false );
    }

    /**
     * Helper method for getting string from a number and a price string
     *
     * @param price price
     * @param label price label
     * @return price label string
     */
    private CharSequence formatPrice( final BigDecimal price, final CharSequence label )
    {
        // A null price is shown as zero.
        final BigDecimal d = price == null ? BigDecimal.ZERO : price;
        final String s = FormatUtils.formatPrice( d );
        return String.format( "%s %s", s, label );
    }

    /**
     * Helper method for getting string from a number and a price string
     *
     * @param article article of which to return the string
     * @param quantity quantity of this article
     * @param decimalPlc number of decimal places
     * @param context application context
     * @return quantity string
     */
    private String formatQuantity( final ArticleItem article, final BigDecimal quantity, final int decimalPlc, final Context context )
    {
        // Zero is shown as a plain "0" without the unit.
        final String s = quantity.compareTo( BigDecimal.ZERO ) == 0 ? "0" : FormatUtils.formatQuantity( quantity, decimalPlc, article.getMeasurementUnit().getText(), context );
        return s;
    }

    @Override
    protected void setVatColor( final VatItem vatItem, final boolean hasVat )
    {
        // no color change
    }

    private void updateDisplay( final BigDecimal price, final CharSequence priceLabel, final BigDecimal quantity, final int dp )
    {
        // A null price leaves lastPrice as NO_PRICE, so later null prices compare unequal and the
        // text is set again.
        if( ( !lastPrice.equals( price ) ) || ( !lastLabel.equals( priceLabel ) ) )
        {
            priceTotalView.setText( formatPrice( price, priceLabel ) );
            lastPrice = price == null ? NO_PRICE : price;
            lastLabel = priceLabel == null ? "" : priceLabel;
        }
        // The unit is also compared, so switching article to a different unit with the same
        // quantity still redraws.
        if( ( lastQuantity.compareTo( quantity ) != 0 ) || ( !measurementUnit.equals( article.getMeasurementUnit() ) ) )
        {
            countView.setText( formatQuantity( article, quantity, dp, countView.getContext() ) );
            countView.setTypeface( null, quantity.compareTo( BigDecimal.ZERO ) == 0 ? Typeface.NORMAL : Typeface.BOLD );
            lastQuantity = quantity;
            measurementUnit = article.getMeasurementUnit();
        }
    }

    /**
     * Method for updating row's display with basket item's data
     *
     * @param article article to display
     * @param basket item basket
     */
    @Override
    public void bind( final ArticleItem article, final ItemBasket basket,
                      final CheckoutListAdapter$OnItemQuantityChanged onItemQuantityChanged, final boolean measurement )
    {
        // The check is always true after construction, because lastPrice starts as NO_PRICE and is
        // never set to null.
        if( this.lastPrice != null )
        {
            super.bind( article, false );
            this.article = article;
            // A missing unit or missing decimal places means 0 decimal places.
            final int decimalPlaces = article.getMeasurementUnit() == null || article.getMeasurementUnit().getDecimalPlaces() == null ? 0 : article.getMeasurementUnit().getDecimalPlaces();
            updateDisplay( basket.getPrice( article ),
                           article.getCurrency(), basket.getTotalQuantity( article ), decimalPlaces );
        }
    }

    /**
     * Dummy measurement unit
     */
    private static final MeasurementUnitItem DEFAULT_UNIT = new MeasurementUnitItem();
}
