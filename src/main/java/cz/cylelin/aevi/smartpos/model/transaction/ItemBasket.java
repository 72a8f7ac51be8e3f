/*
 * Keeps the quantities of articles picked at a checkout, each split by an ItemBasketQuantity into
 * the part chosen directly and the part pulled in as an attached article. setQuantity is the one
 * path for changes: it applies a signed difference to the article, then to every article down its
 * attached chain, and only then tells the listeners. Prices and text are worked out on demand from
 * the current map. The basket can be parceled, but its listeners are not carried across.
 */
package cz.cylelin.aevi.smartpos.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The articles chosen at the checkout, in the order they were first added. Adding an article also
 * adds its attached article (and that one's attached article, and so on) in the same quantity.
 */
public class ItemBasket implements Parcelable {

    /**
     * Told after each change of a quantity.
     */
    public interface OnItemBasketChangedListener {
        void onItemBasketChanged();
    }

    /**
     * Insertion order decides the order of toString and of the parcel. An article removed at zero
     * and added again goes to the end.
     */
    private final Map<ArticleItem, ItemBasketQuantity> items = new LinkedHashMap<>();

    /**
     * Not parceled, so a basket read from a parcel starts with no listeners.
     */
    private final List<OnItemBasketChangedListener> listeners = new ArrayList<>();

    public ItemBasket() {
    }

    /**
     * Puts entries back in the order writeToParcel wrote them, so the insertion order survives the
     * round trip.
     */
    private ItemBasket(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            ArticleItem article = in.readParcelable(ArticleItem.class.getClassLoader());
            ItemBasketQuantity quantity = new ItemBasketQuantity();
            quantity.quantity = (BigDecimal) in.readSerializable();
            quantity.attachedQuantity = (BigDecimal) in.readSerializable();
            items.put(article, quantity);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<ArticleItem, ItemBasketQuantity> entry : items.entrySet()) {
            dest.writeParcelable(entry.getKey(), flags);
            dest.writeSerializable(entry.getValue().quantity);
            dest.writeSerializable(entry.getValue().attachedQuantity);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemBasket> CREATOR = new Creator<ItemBasket>() {
        @Override
        public ItemBasket createFromParcel(Parcel source) {
            return new ItemBasket(source);
        }

        @Override
        public ItemBasket[] newArray(int size) {
            return new ItemBasket[size];
        }
    };

    /**
     * Returns the live map, not a copy. Changes made through it skip setQuantity, so no listener
     * is told.
     */
    public Map<ArticleItem, ItemBasketQuantity> getItems() {
        return items;
    }

    /**
     * The article's whole quantity, including the quantity it is attached with; zero when it is
     * not in the basket.
     */
    public BigDecimal getTotalQuantity(ArticleItem item) {
        ItemBasketQuantity quantity = items.get(item);
        return quantity == null ? BigDecimal.ZERO : quantity.getTotalQuantity();
    }

    /**
     * The quantity the article was chosen in itself, without the quantity it is attached with.
     */
    public BigDecimal getQuantityAsArticleItem(ArticleItem item) {
        ItemBasketQuantity quantity = items.get(item);
        return quantity == null ? BigDecimal.ZERO : quantity.quantity;
    }

    /**
     * Price of the article's whole quantity.
     */
    public BigDecimal getPrice(ArticleItem item) {
        // Uses the total quantity, so an attached article is priced on both parts; e.g. price 3
        // with quantity 1 and attached quantity 2 gives 9.
        return item.getPrice().multiply(getTotalQuantity(item));
    }

    /**
     * Sum of the prices of all articles in the basket.
     */
    BigDecimal getTotalPrice() {
        BigDecimal total = BigDecimal.ZERO;
        for (ArticleItem item : items.keySet()) {
            total = total.add(getPrice(item));
        }
        return total;
    }

    /**
     * Changes the article's quantity, and that of its chain of attached articles, by the given
     * (signed) difference. An article whose quantities come to zero leaves the basket.
     */
    public void setQuantity(ArticleItem item, BigDecimal difference) {
        // Example: Beer has Bottle attached. setQuantity(beer, 2) gives beer a quantity of 2 and
        // bottle an attachedQuantity of 2; setQuantity(beer, -2) brings both to zero and removes
        // both.
        change(item, difference, false);
        ArticleItem attached = item.getAttachedArticle();
        while (attached != null) {
            change(attached, difference, true);
            attached = attached.getAttachedArticle();
        }
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (OnItemBasketChangedListener listener : new ArrayList<>(listeners)) {
            listener.onItemBasketChanged();
        }
    }

    private void change(ArticleItem item, BigDecimal difference, boolean asAttached) {
        ItemBasketQuantity quantity = items.get(item);
        // A missing article first gets an entry at zero, so a negative difference for an absent
        // article leaves it in the basket with a negative quantity.
        if (quantity == null) {
            quantity = new ItemBasketQuantity();
            items.put(item, quantity);
        }
        if (asAttached) {
            quantity.attachedQuantity = quantity.attachedQuantity.add(difference);
        } else {
            quantity.quantity = quantity.quantity.add(difference);
        }
        // Removal needs both parts at zero by signum, so 0.00 counts as zero; a negative remainder
        // stays in the basket.
        if (quantity.isEmpty()) {
            items.remove(item);
        }
    }

    public void addOnItemBasketChangedListener(OnItemBasketChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnItemBasketListener(OnItemBasketChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The contents as text, e.g. "2x Beer, 2x Bottle".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ArticleItem, ItemBasketQuantity> entry : items.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // An article that is both chosen and attached shows one combined count; toPlainString
            // keeps values such as 20 out of exponent form.
            sb.append(entry.getValue().getTotalQuantity().toPlainString()).append("x ").append(entry.getKey().getText());
        }
        return sb.toString();
    }
}
