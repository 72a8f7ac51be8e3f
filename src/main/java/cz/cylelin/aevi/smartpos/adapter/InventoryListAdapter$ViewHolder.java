/*
 * Holds the views of one inventory row and remembers the values last written to them, so rebinding
 * a recycled row rewrites only the name, price or image that changed. Null inputs are stored as
 * sentinels (empty string, NO_PRICE, NO_UNIT), so the cached fields are never null and their
 * equals checks cannot throw. VAT colour and favorite visibility are set on every bind.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

class InventoryListAdapter$ViewHolder {

    /**
     * Sentinel for a missing price; starting with it means the first bind with any real price
     * formats the price text.
     */
    public static final BigDecimal NO_PRICE = new BigDecimal(-1);

    public static final MeasurementUnitItem NO_UNIT = new MeasurementUnitItem();

    TextView nameView;

    TextView priceView;

    ImageView imageView;

    ImageView favoriteView;

    private BigDecimal price = NO_PRICE;

    private String name = "";

    private String currency = "";

    private String imagePath = "";

    private MeasurementUnitItem unit = NO_UNIT;

    /**
     * Starts false, so a first bind with an unselected item and an empty-string image path skips
     * setImage entirely.
     */
    private boolean imageSelected;

    private final boolean highlightNoVat;

    /**
     * Loaded once when the class initializes, from the application context; the cast requires the
     * resource to be a bitmap drawable.
     */
    static final Bitmap noImageBitmap = ((BitmapDrawable) SmartPosApp.getAppContext().getResources().getDrawable(R.drawable.noimage)).getBitmap();

    static final Bitmap acceptBitmap = ((BitmapDrawable) SmartPosApp.getAppContext().getResources().getDrawable(R.drawable.navigation_accept)).getBitmap();

    public InventoryListAdapter$ViewHolder(View view, ArticleItem item, boolean selected, boolean highlightNoVat) {
        // Views must be injected before bind, because bind writes to them.
        Views.inject(this, view);
        this.highlightNoVat = highlightNoVat;
        bind(item, selected);
    }

    private void setName(String name) {
        if (!this.name.equals(name)) {
            nameView.setText(name);
            this.name = (name == null) ? "" : name;
        }
    }

    private void setImage(String imagePath, boolean selected) {
        if (!this.imagePath.equals(imagePath) || imageSelected != selected) {
            Bitmap bitmap = InventoryListAdapter$ViewHolder$ImageFactory.bitmapFor(imagePath, selected);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                InventoryListAdapter$ViewHolder$ImageFactory.loadImage(imagePath, imageView);
            }
            imageView.setScaleType(InventoryListAdapter$ViewHolder$ImageFactory.scaleTypeFor(imagePath, selected));
            imageView.setBackgroundColor(InventoryListAdapter$ViewHolder$ImageFactory.backgroundColor(imageView.getContext(), selected));

            this.imagePath = imagePath == null ? "" : imagePath;
            // The selected flag is cached along with the path, so toggling selection alone redraws
            // the image.
            this.imageSelected = selected;
        }
    }

    private void setPrice(BigDecimal price, String currency, MeasurementUnitItem unit) {
        if (!this.price.equals(price) || !this.currency.equals(currency) || !this.unit.equals(unit)) {
            String formattedPrice;
            // Example: a price in the default pieces unit, or with no unit, shows just the
            // formatted price. In any other unit, it shows the formatted price followed by " / "
            // and that unit's text.
            if (unit == null || MeasurementUnitItem.DEFAULT_PIECES_UNIT.equals(unit)) {
                formattedPrice = FormatUtils.formatPriceWithCurrencySymbol(price, currency, priceView.getContext());
            } else {
                formattedPrice =
                    FormatUtils.formatPriceWithCurrencySymbol(price, currency, priceView.getContext()) + " / " + unit.getText();
            }
            priceView.setText(formattedPrice);

            this.price = price == null ? NO_PRICE : price;
            this.currency = currency == null ? "" : currency;
            this.unit = unit == null ? NO_UNIT : unit;
        }
    }

    public void bind(ArticleItem item, boolean selected) {
        setName(item.getName());
        setPrice(item.getPrice(), item.getCurrency(), item.getMeasurementUnit());
        setVatColor(item.getVatItem(), highlightNoVat);
        setImage(item.getImagePath(), selected);
        favoriteView.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
    }

    protected void setVatColor(VatItem vatItem, boolean vatRequired) {
        Resources res = priceView.getContext().getResources();
        // Red marks an item with no VAT only when this holder was told to highlight that case;
        // otherwise the price is gray.
        if (vatRequired && VatItem.NO_VAT_ITEM.equals(vatItem)) {
            priceView.setTextColor(res.getColor(R.color.red_dark));
        } else {
            priceView.setTextColor(res.getColor(R.color.gray_79));
        }
    }

}
