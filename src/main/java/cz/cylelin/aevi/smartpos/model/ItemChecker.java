/*
 * Tracks which ArticleItems are checked as a set that can be iterated, copied into a list or
 * carried through a Parcel. setChecked adds or removes one item. Membership follows ArticleItem's
 * equals and hashCode, so checking an equal item twice keeps only one entry.
 */
package cz.cylelin.aevi.smartpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Container for checked ArticleItems
 */
public class ItemChecker implements Parcelable, Iterable<ArticleItem> {

    private final Set<ArticleItem> checkedItems = new HashSet<>();

    public ItemChecker() {
    }

    ItemChecker(Parcel in) {
        this();

        // Reads a count followed by that many ArticleItem parcelables, matching writeToParcel. The
        // ArticleItem class loader is passed so the items can be recreated.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            ArticleItem articleItem = in.readParcelable(ArticleItem.class.getClassLoader());
            checkedItems.add(articleItem);
        }
    }

    public void clear() {
        checkedItems.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ArticleItem> getCheckedItems() {
        // Returns a new list, so changing it does not alter the checked set. Its order is the
        // set's iteration order, which is not defined.
        return new ArrayList<ArticleItem>(checkedItems);
    }

    public boolean isChecked(ArticleItem item) {
        return checkedItems.contains(item);
    }

    public boolean isEmpty() {
        return checkedItems.isEmpty();
    }

    @Override
    public Iterator<ArticleItem> iterator() {
        // Live iterator over the set, also used by writeToParcel.
        return checkedItems.iterator();
    }

    public void setChecked(ArticleItem item, boolean checked) {
        if (checked) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
    }

    public int size() {
        return checkedItems.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkedItems.size());
        for (ArticleItem checkedItem : this) {
            dest.writeParcelable(checkedItem, flags);
        }
    }

    public static final Parcelable.Creator<ItemChecker> CREATOR = new Parcelable
            .Creator<ItemChecker>() {
        @Override
        public ItemChecker createFromParcel(Parcel in) {
            return new ItemChecker(in);
        }

        @Override
        public ItemChecker[] newArray(int size) {
            return new ItemChecker[size];
        }
    };
}
